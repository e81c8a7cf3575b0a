package com.telveno.video.utlities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one SharedPreferences file. An unset int reads as 0 and an
 * unset flag as false, which the screens treat as "use the default".
 */
public class GlobalPreferManager {

	private static final String PREF_NAME = "global_prefs";

	SharedPreferences prefs;

	public GlobalPreferManager(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public int LoadPrefInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void SavePrefInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean LoadPrefBool(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
