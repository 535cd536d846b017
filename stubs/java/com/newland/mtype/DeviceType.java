/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * the reader models. See ME3xController.
 */
package com.newland.mtype;

public enum DeviceType {
	ME30,
	ME31
}
