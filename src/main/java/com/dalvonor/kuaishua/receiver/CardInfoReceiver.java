package com.dalvonor.kuaishua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bus between the screens and the card readers: commands to MainActivity, reader status and card
 * data to the pay and search screens, connect and print events to CompleteActivity.
 *
 * In brush-0 mode PayActivity and SearchActivity take any unmatched msg longer than 15 characters
 * as track 2, so every command here is at most 15 characters long (FW_UPGRADE_FINISHED is matched
 * before that), and none contains a data prefix ("SwipeInfo:", "DecodeNumber:", ...) or ":".
 */
public class CardInfoReceiver extends BroadcastReceiver {

	public static final String Action = "com.dalvonor.kuaishua.receiver.CardInfoReceiver";

	public static final String ReceiverName = "CardInfoReceiver";

	public static final String StartSwipe = "StartSwipe";

	public static final String StopSwipe = "StopSwipe";

	public static final String BrushI = "BrushI";

	public static final String BrushII = "BrushII";

	public static final String BrushIII = "BrushIII";

	public static final String BrushIII_PASSWORD = "BrushIIIPwd";

	public static final String BrushIV = "BrushIV";

	public static final String BrushV = "BrushV";

	public static final String FlagConnect = "FlagConnect";

	public static final String FlagConnectNo = "FlagConnectNo";

	public static final String OPEN_BLUETOOTH = "OPEN_BLUETOOTH";

	public static final String SCAN_COMPLETE = "SCAN_COMPLETE";

	public static final String SCAN_COMPLETE_PRINT = "SCAN_COMP_PRINT";

	public static final String INIT_CONTROLLER = "INIT_CONTROLLER";

	public static final String DEVICE_REFRESH = "DEVICE_REFRESH";

	public static final String CONNECT_DEVICE = "CONNECT_DEVICE";

	public static final String DEVICE_CONNECT_SUCCESS = "DEV_CONNECT_OK";

	public static final String DEVICE_CONNECT_FAILED = "DEV_CONNECT_ERR";

	public static final String CONNECT_FAILED = "CONNECT_FAILED";

	public static final String START_SWIPER = "START_SWIPER";

	public static final String DISCONNECT_DEVICE = "DISCONNECT";

	public static final String DEVICE_RESET = "DEVICE_RESET";

	public static final String DEVICE_RESET_AND_SWIPE = "RESET_AND_SWIPE";

	public static final String PIN_INPUT = "PIN_INPUT";

	public static final String DEVICE_SCAN_DIMISS = "SCAN_DISMISS";

	public static final String DEVICE_SKIP_PRINT = "SKIP_PRINT";

	public static final String DEVICE_PRINT_SUCCESS = "PRINT_SUCCESS";

	public static final String DEVICE_PRINT_FAILED = "PRINT_FAILED";

	/** Sent as UPGRADE_FIRMWARE + ":" + path; MainActivity finds it with indexOf. */
	public static final String UPGRADE_FIRMWARE = "UPGRADE_FW";

	/** The pay and search screens look for the text "fw_upgrade_finished". */
	public static final String FW_UPGRADE_FINISHED = "fw_upgrade_finished";

	private ReceiverCallBack callBack;

	public CardInfoReceiver(ReceiverCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.ReceiveResult(intent.getStringExtra("msg"), ReceiverName);
	}
}
