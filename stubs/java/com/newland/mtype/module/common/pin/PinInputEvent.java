/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * the PIN typed on the reader, as an encrypted PIN block. See ME3xController.
 */
package com.newland.mtype.module.common.pin;

public class PinInputEvent {
	private final byte[] encrypPin;
	private final String ksn;

	public PinInputEvent(byte[] encrypPin, String ksn) {
		this.encrypPin = encrypPin;
		this.ksn = ksn;
	}

	/** 8 bytes; all 0 when the holder pressed Enter without a PIN. */
	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public String getKsn() {
		return ksn;
	}
}
