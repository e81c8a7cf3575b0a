package com.telveno.video.main;

import android.content.Context;

import com.telveno.video.utlities.GoogleAnalyticsApp;

/**
 * The application: keeps its context for code that has none of its own, such as Utils.isOnline.
 */
public class MainApplication extends GoogleAnalyticsApp {

	private static Context globalContext;

	@Override
	public void onCreate() {
		super.onCreate();
		globalContext = getApplicationContext();
	}

	public static Context getGlobalContext() {
		return globalContext;
	}
}
