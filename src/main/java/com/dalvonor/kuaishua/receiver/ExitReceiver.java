/*
 * Forwards each broadcast to the registered ReceiverCallBack, passing the intent's "msg" extra
 * (null when absent) and the name ExitReceiver, so one callback can tell its receivers apart.
 */
package com.dalvonor.kuaishua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sent when the app signs out or fails: NewCallActivity closes.
 */
public class ExitReceiver extends BroadcastReceiver {

	public static final String Action = "com.dalvonor.kuaishua.receiver.ExitReceiver";

	public static final String ReceiverName = "ExitReceiver";

	private ReceiverCallBack callBack;

	public ExitReceiver(ReceiverCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.ReceiveResult(intent.getStringExtra("msg"), ReceiverName);
	}
}
