/*
 * Stand-in for the PIN-pad card reader (reader type III) and its SDK, com.elvotro.protol.android,
 * which can't be had here. A simulated reader: the card swiped on it and the PIN typed on its keypad
 * come from Java system properties, read at each command:
 *   stub.reader3.plugged  "false" = no reader in the jack (default: plugged in)
 *   stub.reader3.pan      card number, digits; unset = no card is swiped (the command times out)
 *   stub.reader3.track2   track 2, e.g. "6222021234567890123=49121200000000000" (default: pan + "=")
 *   stub.reader3.pin      PIN; "" (default) = the holder confirms without a PIN (answer: 12 bytes FF)
 *   stub.reader3.psamno   the reader's PSAM number, 16 digits, sent as BCD (default 1000000000000001)
 * Card no., track and PIN leave the reader "encrypted" with the random the command gives, as
 * keyed(ASCII text, random, PSAM no.): each byte XOR random[i % n] XOR psamNo[i % m]. The same call
 * on the answer gives the text back (for the gateway stand-in, which gets the random as
 * pan/track/pinDisperseFactor and the PSAM no. as cardId).
 * Commands answer at once (no waiting for the card); an unplugged reader answers null.
 */
package com.elvotro.protol.android;

import android.content.Context;

public class CommandController {
	private CommandStateChangedListener listener;
	private boolean released;

	public CommandController(Context context, CommandStateChangedListener listener) {
		this.listener = listener;
	}

	public static byte[] keyed(byte[] data, byte[] random, byte[] psamNo) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ psamNo[i % psamNo.length]
					^ (random == null || random.length == 0 ? 0 : random[i % random.length]));
		}
		return out;
	}

	private static boolean plugged() {
		return !"false".equals(System.getProperty("stub.reader3.plugged"));
	}

	private static byte[] psamNo() {
		String digits = System.getProperty("stub.reader3.psamno", "1000000000000001");
		byte[] bcd = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++) {
			bcd[i / 2] |= (byte) (Character.digit(digits.charAt(i), 16) << (i % 2 == 0 ? 4 : 0));
		}
		return bcd;
	}

	private boolean ready() {
		return plugged() && !released;
	}

	/** Reports whether the reader sits in the jack. */
	public void Init(byte[] checkKey) {
		released = false;
		if (plugged()) {
			listener.OnDevicePlug();
		} else {
			listener.OnDeviceUnPlug();
		}
	}

	/** Answers through OnDevicePresent / OnDeviceUnPresent, from a worker thread. */
	public void isDevicePresent() {
		new Thread() {
			public void run() {
				if (ready()) {
					listener.OnDevicePresent();
				} else {
					listener.OnDeviceUnPresent();
				}
			}
		}.start();
	}

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	public void ReleaseDevice() {
		released = true;
	}

	/** Nothing to abort: every command has already answered. */
	public void comm_reset() {
	}

	/** A swipe: PSAM no., encrypted card no. and track; with mode 1 also the PIN. */
	private CommandReturn swipe(int mode, byte[] random) {
		if (!ready()) {
			return null;
		}
		listener.OnWaitingOper();
		String pan = System.getProperty("stub.reader3.pan");
		if (pan == null || pan.length() == 0) {
			listener.OnTimeout();
			return null;
		}
		String track2 = System.getProperty("stub.reader3.track2", pan + "=");
		CommandReturn ret = new CommandReturn();
		ret.Return_PSAMNo = psamNo();
		ret.Return_ENCCardNo = keyed(pan.getBytes(), random, ret.Return_PSAMNo);
		ret.Return_PSAMTrack = keyed(track2.getBytes(), random, ret.Return_PSAMNo);
		if (mode == 1) {
			ret.Return_PSAMPIN = Get_PIN(0, 0, null, random, null, 0).Return_PSAMPIN;
		}
		return ret;
	}

	public CommandReturn Get_ExtCtrlConOperator(int mode, int p1, int p2, int p3, int ctrl,
			byte[] random, byte[] cash, byte[] data, int timeout) {
		return swipe(mode, random);
	}

	public CommandReturn Get_ExtConOperator(int mode, byte[] random, byte[] cash, byte[] data,
			int timeout) {
		return swipe(mode, random);
	}

	public CommandReturn Get_ConOperator(int mode, byte[] random, byte[] cash, byte[] data,
			int timeout) {
		return swipe(mode, random);
	}

	public CommandReturn Get_EncTrack(int mode, int p1, byte[] random, int timeout) {
		return swipe(0, random);
	}

	/** A plain swipe: PAN and track 2 as read (keyed without a random twice gives the text back). */
	public CommandReturn Get_CardTrack(int timeout) {
		CommandReturn enc = swipe(0, null);
		if (enc == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_PAN = keyed(enc.Return_ENCCardNo, null, enc.Return_PSAMNo);
		ret.Return_Track2 = keyed(enc.Return_PSAMTrack, null, enc.Return_PSAMNo);
		return ret;
	}

	public CommandReturn Get_PsamNo() {
		if (!ready()) {
			return null;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_PSAMNo = psamNo();
		return ret;
	}

	/** The PIN typed on the keypad, encrypted; none typed = 12 bytes FF. */
	public CommandReturn Get_PIN(int mode, int p1, byte[] pan, byte[] random, byte[] data,
			int timeout) {
		if (!ready()) {
			return null;
		}
		listener.OnWaitingPin();
		String pin = System.getProperty("stub.reader3.pin", "");
		CommandReturn ret = new CommandReturn();
		if (pin.length() == 0) {
			ret.Return_PSAMPIN = new byte[12];
			java.util.Arrays.fill(ret.Return_PSAMPIN, (byte) 0xFF);
		} else {
			ret.Return_PSAMPIN = keyed(pin.getBytes(), random, psamNo());
		}
		return ret;
	}
}
