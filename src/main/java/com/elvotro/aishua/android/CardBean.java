/*
 * A plain holder for what a card read yields: string fields and byte arrays are filled in one at a
 * time through setters, and with no getters here, other code in the package reads the
 * package-private fields directly.
 */
package com.elvotro.aishua.android;

/**
 * 刷卡器读到的卡信息
 */
public class CardBean {
	String formatID;
	String ksn;
	String encTracks;
	String track1Length;
	String track2Length;
	String track3Length;
	String randomNumber;
	String maskedPAN;
	String expiryDate;
	String cardHolderName;
	// 终端序列号
	byte[] Card_terserilNo;
	byte[] Card_version;
	byte[] encTrack;
	byte[] random;
	byte[] cardMAC;

	public CardBean() {
	}

	/**
	 * Stores the signed decimal text of the byte, so a length byte of 0x90 becomes "-112", not
	 * "144".
	 */
	public void setTrack1Length(byte length) {
		track1Length = String.valueOf(length);
	}

	public void setTrack2Length(byte length) {
		track2Length = String.valueOf(length);
	}

	public void setTrack3Length(byte length) {
		track3Length = String.valueOf(length);
	}

	/**
	 * encTrack and encTracks are separate fields; setting one leaves the other as it was.
	 */
	public void setEncTrack(byte[] encTrack) {
		this.encTrack = encTrack;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setCardterNo(byte[] cardterNo) {
		Card_terserilNo = cardterNo;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setCardMAC(byte[] mac) {
		cardMAC = mac;
	}

	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public void SetterVersion(byte[] version) {
		Card_version = version;
	}
}
