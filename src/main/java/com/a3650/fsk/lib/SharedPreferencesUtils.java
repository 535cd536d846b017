/*
 * Stores and reads string settings in Android private SharedPreferences, with the caller naming
 * the preferences file and key on each call; the Context given at construction is kept for every
 * lookup.
 */
package com.a3650.fsk.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private Context context;
	public static final String COMFIG = "Config";
	public static final String AUDIOMODE = "AudioMode";
	public static final String AUDIOVOLUME = "AudioVolume";
	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}

	public String getConfigString(String contype,String param) {

		SharedPreferences reader = context.getSharedPreferences(contype,
				Context.MODE_PRIVATE);
		// A key that was never set reads as the string "0" rather than null.
		return reader.getString(param, "0");
	}

	public void setConfigString(String contype,String param, String value) {
		SharedPreferences settings = context.getSharedPreferences(contype,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(param, value);
		// commit writes synchronously before returning, unlike apply.
		editor.commit();
	}

}
