/*
 * Passes the clock text from each broadcast's "msg" extra to its callback along with the name
 * TimerReceiver; MainService builds that text with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.dalvonor.kuaishua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Carries the clock text ("yyyy-MM-dd HH:mm:ss") that MainService sends every second.
 */
public class TimerReceiver extends BroadcastReceiver {

	public static final String Action = "com.dalvonor.kuaishua.receiver.TimerReceiver";

	public static final String ReceiverName = "TimerReceiver";

	private ReceiverCallBack callBack;

	public TimerReceiver(ReceiverCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.ReceiveResult(intent.getStringExtra("msg"), ReceiverName);
	}
}
