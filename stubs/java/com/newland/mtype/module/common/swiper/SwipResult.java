/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * a card read by the reader, from its magnetic stripe or its chip. See ME3xController.
 */
package com.newland.mtype.module.common.swiper;

public class SwipResult {
	private final String account, encTrack, ksn, validDate, icSerialNo, icData;

	/** icData null: a magnetic stripe was read; encTrack null: the stripe could not be read. */
	public SwipResult(String account, String encTrack, String ksn, String validDate, String icSerialNo, String icData) {
		this.account = account;
		this.encTrack = encTrack;
		this.ksn = ksn;
		this.validDate = validDate;
		this.icSerialNo = icSerialNo;
		this.icData = icData;
	}

	public boolean isIcCard() {
		return icData != null;
	}

	/** Card number in clear (IC cards only). */
	public String getAccount() {
		return account;
	}

	/** Track 2, encrypted by the reader, as hex. */
	public String getEncTrack() {
		return encTrack;
	}

	public String getKsn() {
		return ksn;
	}

	/** YYMM. */
	public String getValidDate() {
		return validDate;
	}

	public String getIcSerialNo() {
		return icSerialNo;
	}

	/** The chip's transaction data (TLV, hex). */
	public String getIcData() {
		return icData;
	}
}
