/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * how the reader gets the card number that goes into the PIN block. See ME3xController.
 */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
	/** The number given, or the card last read when "" is given. */
	USE_ACCOUNT
}
