package com.dalvonor.kuaishua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sent when a finished transaction returns to the menu: the pay and search screens reload the
 * last record (msg InitView).
 */
public class CompleteReceiver extends BroadcastReceiver {

	public static final String Action = "com.dalvonor.kuaishua.receiver.CompleteReceiver";

	public static final String ReceiverName = "CompleteReceiver";

	public static final String InitView = "InitView";

	private ReceiverCallBack callBack;

	public CompleteReceiver(ReceiverCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.ReceiveResult(intent.getStringExtra("msg"), ReceiverName);
	}
}
