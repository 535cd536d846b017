/*
 * Turns the system's close-dialogs broadcast into home-key callbacks. startWatch registers the
 * receiver, which reads the broadcast's reason and calls the listener, and stopWatch removes it.
 */
package com.dalvonor.kuaishua.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监控HOME键: the system closes its dialogs with reason "homekey" on a HOME press and
 * "recentapps" on a long press (the recent-apps list).
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Context mContext;
	private OnHomePressedListener mListener;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts that arrive before a listener is set, or that have no reason, are
			// ignored, as are reasons other than the two checked below.
			if (mListener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				mListener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so call this only after startWatch.
		mContext.unregisterReceiver(mReceiver);
	}
}
