/*
 * Stand-in for Google Play services' analytics tracker: it sends nothing anywhere and logs each
 * hit with its tracking id and screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(GoogleAnalytics.TAG, "hit " + hit.get("&t") + " tid=" + trackingId + " cd=" + screenName);
	}
}
