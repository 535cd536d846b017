/*
 * Drives a card-swipe reader through CommandController. Card-number or PIN requests run on a
 * background thread. If the device is already known to be ready, that thread issues the command
 * directly; otherwise it first asks the controller to probe for the device. Controller callbacks
 * arrive in CmdStateListener, which updates the shared flags isPlugged, isDeviceReady and
 * currentCmd, and resumes the pending command once presence is reported. Each outcome becomes a
 * broadcast whose "msg" extra carries a prefixed status or data string. currentCmd returns to NONE
 * after a result, an unplug during a request, or an absence report.
 */
package com.dalvonor.kuaishua.menu.reader.IIIreader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.security.SecureRandom;

import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.receiver.CardInfoReceiver;
import com.a3650.fsk.lib.TypeConversion;
import com.a3650.fsk.lib.Logger;
import com.elvotro.protol.android.CommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;

//刷卡器III

public class BrushIIISDKManager {

	/**
	 * Records which request is pending, so OnDevicePresent knows what to run after a presence
	 * probe finishes.
	 */
	public enum ELVOTRO_COMMAND {
		ELVOTRO_COMMAND_NONE, 
		ELVOTRO_COMMAND_GET_CARD_NO, 
		ELVOTRO_COMMAND_GET_PIN
	}

	public static final String HINT_DEVICE_UNPRESENT = "请检查设备";

	public static final String HINT_OPER_AGAIN_PLZ = "操作失败，请重刷";

	public static final String HINT_SWIPE_AGAIN_PLZ = "操作失败，请重刷";

	public static final String HINT_WAITING_PLZ = "请稍等";

	public static final String HINT_CONNECT = "已连接";

	public ELVOTRO_COMMAND currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE;

	public boolean isDeviceReady = false;

	// 判断固件是否连接上的标志位
	public static boolean isPlugged = false;

	public CommandController cmdctrl;

	byte[] check_key = null;
	byte[] random = "12345678".getBytes();
	byte[] cash = "1".getBytes();

	Context context;

	Logger logger = Logger.getInstance(MainActivity.class);

	class GetCardNoThread extends Thread {
		public void run() {
			// Set before the readiness check, so that if a probe is needed, OnDevicePresent can
			// resume the card read.
			currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_GET_CARD_NO;
			if (isDeviceReady) {
				getCardNo();
			} else {
				devicePresent();
			}
		}
	}

	class GetPinThread extends Thread {
		public void run() {
			currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_GET_PIN;
			if (isDeviceReady) {
				getPin();
			} else {
				devicePresent();
			}
		}
	}

	CmdStateListener cmdStateListener = new CmdStateListener();

	class CmdStateListener implements CommandStateChangedListener {

		@Override
		public void OnWaitingOper() {
			sendCardInfoBroadcast("BRUSH_III_SWIPE_CARD:");
		};

		@Override
		public void OnDevicePlug() {
			isPlugged = true;
			// A plug while a request is pending reports waiting rather than connected; in both
			// cases the controller's comm state is then reset.
			if (currentCmd != ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE) {
				sendCardInfoBroadcast("BRUSH_III_WAITING:" + HINT_WAITING_PLZ);
			} else {
				sendCardInfoBroadcast("BRUSH_III_CONNECT:" + HINT_CONNECT);
			}
			reset();
		}

		@Override
		public void OnDeviceUnPlug() {
			isPlugged = false;
			sendCardInfoBroadcast("BRUSH_III_CONNECT_NO:");

			// Only an interrupted request clears the command and resets communication; an idle
			// unplug just reports disconnection.
			if (currentCmd != ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE) {
				// 刷卡过程中，刷卡器拔出时，设置当前执行命令为空
				currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE;
				reset();
			}
		}

		@Override
		public void OnDevicePresent() {
			isDeviceReady = true;
			switch (currentCmd) {
			case ELVOTRO_COMMAND_GET_CARD_NO:
				sendCardInfoBroadcast("BRUSH_III_WAITING:" + HINT_WAITING_PLZ);
				getCardNo();
				break;
			case ELVOTRO_COMMAND_GET_PIN:
				getPin();
				break;
			case ELVOTRO_COMMAND_NONE:
				break;
			default:
				currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE;
				break;
			}
		}

		@Override
		public void OnDeviceUnPresent() {
			isDeviceReady = false;
			// checkIsPlugged itself broadcasts FlagConnectNo when unplugged, so either that flag
			// or the absence hint goes out, never both.
			if (checkIsPlugged()) {
				sendCardInfoBroadcast("SwipeInfo:" + HINT_DEVICE_UNPRESENT);
			}
			currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE;
		}

		@Override
		public void onGetCardNo(String cardNo) {
			// A null string means the read failed; in both branches the pending command is cleared
			// so a new request can start.
			if (cardNo == null) {
				if (checkIsPlugged()) {
					sendCardInfoBroadcast("SwipeInfo:" + HINT_OPER_AGAIN_PLZ);
				}
			} else {
				sendCardInfoBroadcast("Decodekeyboard:" + cardNo);
			}
			currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE;
		}

		@Override
		public void onGetKsn(String ksn) {
			if (ksn == null) {
				if (checkIsPlugged()) {
					sendCardInfoBroadcast("SwipeInfo:" + HINT_OPER_AGAIN_PLZ);
				}
			} else {
				sendCardInfoBroadcast("Pinkeyboard:" + ksn);
			}
			currentCmd = ELVOTRO_COMMAND.ELVOTRO_COMMAND_NONE;
		}

		public void OnWaitingPin() {
		}

		public void OnNoAck() {
		}

		public void OnCheckCRCErr() {
		}

		public void OnWaitingcard() {
		}

		public void OnTimeout() {
		}

		public void OnPrinting() {
		}

		public void OnKeyError() {
		}

		public void OnConnectErr() {
		}
	}

	/**
	 * Returns the static flag. On false it also broadcasts the not-connected flag as a side
	 * effect, so callers need not report it themselves.
	 */
	public boolean checkIsPlugged() {
		if (isPlugged) {
			return true;
		}
		sendCardInfoBroadcast(CardInfoReceiver.FlagConnectNo);
		Log.i(this.toString(), "checkIsPlugged:FlagConnectNo");
		return false;
	}

	public BrushIIISDKManager(Context ctx) {
		context = ctx;
		// The listener is handed to the controller; getCardNo and getPin later fetch it back with
		// getlistener to deliver their results.
		cmdctrl = new CommandController(ctx, cmdStateListener);
		cmdctrl.Init(check_key);
		logger = Logger.getInstance(MainActivity.class);
	}

	class DevicePresentThread extends Thread {
		public void run() {
			devicePresent();
		}
	}

	/**
	 * Only starts a probe; the answer arrives later through OnDevicePresent or OnDeviceUnPresent.
	 * Does nothing once exit has cleared cmdctrl.
	 */
	public void devicePresent() {
		if (cmdctrl != null) {
			sendCardInfoBroadcast("BRUSH_III_WAITING:" + HINT_WAITING_PLZ);
			cmdctrl.isDevicePresent();
		}
	}

	private void sendCardInfoBroadcast(String msg) {
		Intent response_intent = new Intent(CardInfoReceiver.Action);
		response_intent.putExtra("msg", msg);
		// setPackage restricts delivery to receivers in this app's own package.
		response_intent.setPackage(context.getPackageName());
		context.sendBroadcast(response_intent);
	}

	public void getCardNoPresent() {
		new GetCardNoThread().start();
	}

	public void getPinPresent() {
		new GetPinThread().start();
	}

	/**
	 * Only true changes the value; false leaves whatever was set before.
	 */
	public void setRandom(boolean value) {
		if (value) {
			random = "1234567812345678".getBytes();
		}
	}

	public void setDebug(boolean value) {
		if (logger != null) {
			logger.setDebug(value);
		}
	}

	public void exit() {
		cmdctrl.ReleaseDevice();
		// With cmdctrl nulled, devicePresent and reset become no-ops.
		cmdctrl = null;
	}

	public void reset() {
		if (cmdctrl != null) {
			cmdctrl.comm_reset();
		}
	}

	public boolean getCardNo() {
		CommandReturn cmdret = new CommandReturn();
		// A fresh 16-byte random value is passed to the command and also placed first in the
		// result, so the broadcast receiver gets the same value the controller was given.
		byte[] random1 = new byte[16];
		new SecureRandom().nextBytes(random1);
		cmdret = cmdctrl.Get_ExtCtrlConOperator((byte) 0, (byte) 01, (byte) 02,
				(byte) 03, (byte) 28, random1, null, null, 20);
		// Success depends on track data alone; a missing PSAM number or encrypted card number just
		// leaves its field empty.
		if (cmdret != null && cmdret.Return_PSAMTrack != null) {
			StringBuffer buf = new StringBuffer();
			// Fields are each terminated by ';' in this order: random, PSAM number, encrypted card
			// number, track, all in hex. With both middle fields missing the result reads
			// "R;;;T;".
			buf.append(TypeConversion.BinToHex(random1, 0, random1.length) + ";");
			if (cmdret.Return_PSAMNo != null) {
				String pasmno = TypeConversion.BinToHex(cmdret.Return_PSAMNo, 0,
						cmdret.Return_PSAMNo.length);
				if (pasmno.length() > 16) {
					pasmno.substring(0, 15);
				}
				buf.append(pasmno + ";");
			} else {
				buf.append(";");
			}
			if (cmdret.Return_ENCCardNo != null) {
				buf.append(TypeConversion.BinToHex(cmdret.Return_ENCCardNo, 0,
						cmdret.Return_ENCCardNo.length) + ";");
			} else {
				buf.append(";");
			}
			if (cmdret.Return_PSAMTrack != null) {
				buf.append(TypeConversion.BinToHex(cmdret.Return_PSAMTrack, 0,
						cmdret.Return_PSAMTrack.length) + ";");
			} else {
				buf.append(";");
			}
			// Delivered through the listener's onGetCardNo, which broadcasts it with the
			// Decodekeyboard prefix and clears currentCmd.
			cmdctrl.getlistener().onGetCardNo(buf.toString());
			Log.e("getCardNo", "card data received");

		} else {
			if (cmdctrl != null) {
				// Reporting null makes the listener send the retry hint if the reader is still
				// plugged.
				cmdctrl.getlistener().onGetCardNo(null);
			}
			Log.e("getCardNo", "cmdtest getksn=null");
			return false;
		}
		return true;
	}

	public boolean getPin() {
		CommandReturn cmdret = new CommandReturn();
		byte[] random1 = new byte[16];
		new SecureRandom().nextBytes(random1);
		// Follows the same scheme as getCardNo. The result "random;pin;" goes through onGetKsn,
		// which broadcasts it with the Pinkeyboard prefix.
		cmdret = cmdctrl.Get_PIN((byte) 0, (byte) 0, null, random1, null, 20);
		if (cmdret != null && cmdret.Return_PSAMPIN != null) {
			StringBuffer buf = new StringBuffer();
			buf.append(TypeConversion.BinToHex(random1, 0, random1.length) + ";");
			if (cmdret.Return_PSAMPIN != null) {
				buf.append(TypeConversion.BinToHex(cmdret.Return_PSAMPIN, 0,
						cmdret.Return_PSAMPIN.length) + ";");
			} else {
				buf.append(";");
			}
			cmdctrl.getlistener().onGetKsn(buf.toString());
			Log.e("getCardNo", "pin data received");
		} else {
			if (cmdctrl != null) {
				cmdctrl.getlistener().onGetKsn(null);
			}
			Log.e("getCardNo", "cmdtest getksn=null");
			return false;
		}
		return true;
	}
}
