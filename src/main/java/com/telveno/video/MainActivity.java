/*
 * Home screen with two buttons: one opens RecordVideoActivity, the other VideoListActivity. On
 * creation it names the screen on the global analytics tracker and sends one view hit. onStart and
 * onStop report the screen's visibility to Google Analytics.
 */
package com.telveno.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GoogleAnalyticsApp;

/**
 * Home screen: records a new clip or opens the saved videos.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; the platform throws if the feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_home));
		t.send(new HitBuilders.AppViewBuilder().build());

		findViewById(R.id.btn_main_record).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// MainActivity.this is needed because a bare "this" inside the anonymous
						// listener is the listener, not a Context.
						startActivity(new Intent(MainActivity.this,
								RecordVideoActivity.class));
					}
				});
		findViewById(R.id.btn_main_videos).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this,
								VideoListActivity.class));
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
