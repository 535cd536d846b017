/*
 * Enumerates four distinct working key kinds as enum constants.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth.common;

public enum WKType {
	PINKEY,
	TRACKKEY,
	MACKEY,
	DATAENCRYPTKEY
}
