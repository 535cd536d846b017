/*
 * Hands the "msg" extra of each broadcast to its callback together with the name
 * FwUpgradeReceiver; the two constants below are the result texts defined for that msg.
 */
package com.dalvonor.kuaishua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Result of a reader firmware upgrade, for FwUpgradeActivity.
 */
public class FwUpgradeReceiver extends BroadcastReceiver {

	public static final String Action = "com.dalvonor.kuaishua.receiver.FwUpgradeReceiver";

	public static final String ReceiverName = "FwUpgradeReceiver";

	/**
	 * Compared against msg by the receiving screen.
	 */
	public static final String UPGRADE_FAILED = "UPGRADE_FAILED";

	public static final String UPGRADE_SUCCESSFUL = "UPGRADE_SUCCESSFUL";

	private ReceiverCallBack callBack;

	public FwUpgradeReceiver(ReceiverCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.ReceiveResult(intent.getStringExtra("msg"), ReceiverName);
	}
}
