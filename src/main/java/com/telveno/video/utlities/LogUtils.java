package com.telveno.video.utlities;

import android.util.Log;

/**
 * Logging that is switched off as a whole by Utils.SHOULD_PRINT_LOG.
 */
public class LogUtils {

	private static final String TAG = "MyLivingPhoto";

	public static void i(String message) {
		i(TAG, message);
	}

	public static void i(String tag, String message) {
		if (Utils.SHOULD_PRINT_LOG) {
			Log.i(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (Utils.SHOULD_PRINT_LOG) {
			Log.d(tag, message);
		}
	}
}
