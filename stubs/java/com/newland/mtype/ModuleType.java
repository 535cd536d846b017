/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * the reader's modules. The app names the type only, so no constant is given.
 */
package com.newland.mtype;

public enum ModuleType {
}
