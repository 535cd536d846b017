/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * state of the reader's printer.
 */
package com.newland.mtype.module.common.printer;

public enum PrinterStatus {
	NORMAL,
	OUTOF_PAPER,
	BUSY,
	FLASH_READWRITE_ERROR,
	HEAT_LIMITED
}
