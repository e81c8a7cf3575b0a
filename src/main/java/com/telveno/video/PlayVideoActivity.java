/*
 * Plays the file whose path arrives in the "video" string extra in a VideoView, with on-screen
 * controls, and reports the screen to analytics like the other activities.
 */
package com.telveno.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GoogleAnalyticsApp;

/**
 * Plays the video file in the "video" extra.
 */
public class PlayVideoActivity extends Activity {

	VideoView video_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_video);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_play_video));
		t.send(new HitBuilders.AppViewBuilder().build());

		video_view = (VideoView) findViewById(R.id.video_view);
		// MediaController gives the user play, pause and seek controls over the view.
		video_view.setMediaController(new MediaController(this));
		video_view.setVideoPath(getIntent().getStringExtra("video"));
		// start() may be called before the file is prepared; VideoView begins playback once it is
		// ready.
		video_view.start();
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
