/*
 * Runs a one-second clock on a Handler bound to the thread that creates the service. onCreate
 * registers a StartTimerReceiver with this service as callback, the first broadcast posts
 * timerTask, and timerTask re-posts itself after each send. onDestroy removes the pending task
 * before unregistering.
 */
package com.dalvonor.kuaishua.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.dalvonor.kuaishua.receiver.ReceiverCallBack;
import com.dalvonor.kuaishua.receiver.StartTimerReceiver;
import com.dalvonor.kuaishua.receiver.TimerReceiver;

import java.text.SimpleDateFormat;

/**
 * Background clock, started by IApplication. After the first StartTimerReceiver broadcast it sends
 * the time text through TimerReceiver once a second; later start requests change nothing.
 */
public class MainService extends android.app.Service implements ReceiverCallBack {

	private StartTimerReceiver startTimerReceiver;

	private Handler handler = new Handler();

	private boolean timerStarted = false;

	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(TimerReceiver.Action);
			// Limits the time broadcast to this app's own package.
			intent.setPackage(getPackageName());
			intent.putExtra("msg", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
			sendBroadcast(intent);
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		startTimerReceiver = new StartTimerReceiver(this);
		registerReceiver(startTimerReceiver, new IntentFilter(StartTimerReceiver.Action));
	}

	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		// Later start requests are no-ops; posting again would start a second chain and send two
		// ticks per second.
		if (!timerStarted) {
			timerStarted = true;
			handler.post(timerTask);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timerTask);
		unregisterReceiver(startTimerReceiver);
		super.onDestroy();
	}
}
