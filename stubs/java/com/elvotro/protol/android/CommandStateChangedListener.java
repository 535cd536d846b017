/*
 * Stand-in for the PIN-pad card reader's SDK (com.elvotro.protol.android), which can't be had here:
 * the callbacks the reader reports through. See CommandController.
 */
package com.elvotro.protol.android;

public interface CommandStateChangedListener {
	void OnDevicePlug();

	void OnDeviceUnPlug();

	void OnDevicePresent();

	void OnDeviceUnPresent();

	/** the reader waits for a card */
	void OnWaitingOper();

	/** the reader waits for the PIN on its keypad */
	void OnWaitingPin();

	/** no card within the time given */
	void OnTimeout();

	void onGetCardNo(String cardNo);

	void onGetKsn(String ksn);
}
