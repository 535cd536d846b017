/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * listener of an EMV transaction. The app names the type only.
 */
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
}
