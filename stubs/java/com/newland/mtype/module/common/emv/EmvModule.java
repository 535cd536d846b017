/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * the reader's EMV module. The app names the type only.
 */
package com.newland.mtype.module.common.emv;

public interface EmvModule {
}
