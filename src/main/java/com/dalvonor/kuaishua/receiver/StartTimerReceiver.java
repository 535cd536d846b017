/*
 * Relays each start request to its callback with the "msg" extra and the name StartTimerReceiver;
 * MainService, the callback, ignores msg, so any broadcast with this action starts its clock.
 */
package com.dalvonor.kuaishua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks MainService to start sending the clock through TimerReceiver.
 */
public class StartTimerReceiver extends BroadcastReceiver {

	public static final String Action = "com.dalvonor.kuaishua.receiver.StartTimerReceiver";

	public static final String ReceiverName = "StartTimerReceiver";

	private ReceiverCallBack callBack;

	public StartTimerReceiver(ReceiverCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callBack.ReceiveResult(intent.getStringExtra("msg"), ReceiverName);
	}
}
