/*
 * Lets the user pick a recording resolution, a recording length of 3 to 15 seconds and the sound
 * setting, and saves them through GlobalPreferManager. onCreate calls initUI before loadData.
 * loadData opens a camera, keeps in four parallel lists only those of eight preset sizes the
 * device reports a CamcorderProfile for, fills the spinner from them and restores the saved
 * choices. Spinner, seek bar and toggle changes are written to preferences at once; save writes
 * them all again, may start RecordVideoActivity, and finishes. The camera opened in loadData is
 * held until onDestroy releases it.
 */
package com.telveno.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GoogleAnalyticsApp;
import com.telveno.video.utlities.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends ActionBarActivity {

	Spinner spr_video_quality;
	SeekBar seek_record_time;
	TextView txtRecordTime;
	Button btnSet;
	Bundle extra;
	Camera camera;
	/**
	 * video_size_index holds the spinner position, except in loadData where it briefly holds the
	 * stored CamcorderProfile constant; mCamid is the id of the front camera opened by
	 * openFrontFacingCamera.
	 */
	int video_width, video_height, record_time, video_size_index, mCamid;

	GlobalPreferManager pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_settings));
		t.send(new HitBuilders.AppViewBuilder().build());

		extra = getIntent().getExtras();
		pref = new GlobalPreferManager(SettingActivity.this);

		// initUI must run first, because loadData uses the spinner, seek bar and text view that
		// initUI looks up.
		initUI();
		loadData();

		sound_toggle = (ToggleButton) findViewById(R.id.sound_toggle);

		// ---- sound setting -----
		if (pref.LoadPrefBool("sound_mute")) {
			// The toggle listener is attached after this, so restoring the checked state here does
			// not rewrite the preference or the toggle text.
			sound_toggle.setChecked(true);
		} else {
			sound_toggle.setChecked(false);
		}

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						save();

					}
				});

		sound_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton v,
							boolean isChecked) {

						if (v.isChecked()) {

							sound_toggle.setText(getString(R.string.lbl_sound_on));
							app_sound = true;
							pref.setBoolean("sound_mute", true);
						} else {
							sound_toggle.setText(getString(R.string.lbl_sound_off));
							app_sound = false;
							pref.setBoolean("sound_mute", false);
						}
					}
				});

	}

	boolean app_sound = true;
	ToggleButton sound_toggle;
	String mSettings = "";
	/**
	 * These four lists run in parallel: one index gives a profile constant, its label, its width
	 * and its height, and loadData removes from all four together to keep them aligned.
	 */
	List<Integer> mQualitySizes = new ArrayList<Integer>();
	/**
	 * mQualityList, mVideoList, mWidthList and mHeightList collect the entries that loadData
	 * removes because the device has no profile for them.
	 */
	List<Integer> mQualityList = new ArrayList<Integer>();
	List<String> mVideoSizes = new ArrayList<String>();
	List<String> siz = new ArrayList<String>();
	List<String> mVideoList = new ArrayList<String>();
	List<Integer> mWidths = new ArrayList<Integer>();
	List<Integer> mWidthList = new ArrayList<Integer>();
	List<Integer> mHeights = new ArrayList<Integer>();
	List<Integer> mHeightList = new ArrayList<Integer>();
	Camera.Parameters parameter;

	/**
	 * Walks every camera and, for each front-facing one, releases the camera held so far and opens
	 * that one, so the last front camera found is returned. If none is front-facing, the camera
	 * already held, possibly null, is returned unchanged.
	 */
	private Camera openFrontFacingCamera() {
		LogUtils.d("No of cameras", "" + Camera.getNumberOfCameras());
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				releaseCamera();
				camera = Camera.open(i);
				mCamid = i;
			}
		}
		return camera;
	}

	@SuppressLint("InlinedApi")
	private void loadData() {
		// The front camera is opened only when the splash screen found a front camera and no back
		// one; otherwise the default camera is opened, and null is kept if that fails.
		if (SplashActivity.mFrontCamera == 1
				&& SplashActivity.mBackCamera == 0) {
			try {
				camera = openFrontFacingCamera();
			} catch (Exception e) {
			}
		} else {
			camera = getCameraInstance();
		}

		/***** add item ****/
		mQualitySizes.add(CamcorderProfile.QUALITY_2160P);
		mVideoSizes.add(String.format("%d X %d", 3840, 2160)); // 3840 X 2160
		mWidths.add(3840);
		mHeights.add(2160);

		mQualitySizes.add(CamcorderProfile.QUALITY_1080P);
		mVideoSizes.add(String.format("%d X %d", 1920, 1080)); // 1920 X 1080
		mWidths.add(1920);
		mHeights.add(1080);

		mQualitySizes.add(CamcorderProfile.QUALITY_720P);
		mVideoSizes.add(String.format("%d X %d", 1280, 720)); // 1280 X 720
		mWidths.add(1280);
		mHeights.add(720);

		mQualitySizes.add(CamcorderProfile.QUALITY_480P);
		mVideoSizes.add(String.format("%d X %d", 720, 480)); // 720 X 480
		mWidths.add(720);
		mHeights.add(480);

		mQualitySizes.add(CamcorderProfile.QUALITY_HIGH_SPEED_480P);
		mVideoSizes.add(String.format("%d X %d", 640, 480)); // 640 X 480
		mWidths.add(640);
		mHeights.add(480);

		mQualitySizes.add(CamcorderProfile.QUALITY_CIF);
		mVideoSizes.add(String.format("%d X %d", 352, 288)); // 352 X 288
		mWidths.add(352);
		mHeights.add(288);

		mQualitySizes.add(CamcorderProfile.QUALITY_QVGA);
		mVideoSizes.add(String.format("%d X %d", 320, 240)); // 320 X 240
		mWidths.add(320);
		mHeights.add(240);

		mQualitySizes.add(CamcorderProfile.QUALITY_QCIF);
		mVideoSizes.add(String.format("%d X %d", 176, 144)); // 176 X 144
		mWidths.add(176);
		mHeights.add(144);

		LogUtils.i("CamcorderProfile.QUALITY_2160P "
				+ CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P));

		LogUtils.i("CamcorderProfile.QUALITY_HIGH_SPEED_1080P "
				+ CamcorderProfile.QUALITY_1080P);

		LogUtils.i("CamcorderProfile.QUALITY_720P "
				+ CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P));

		LogUtils.i("CamcorderProfile.QUALITY_480P "
				+ CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P));

		LogUtils.i("CamcorderProfile.QUALITY_HIGH_SPEED_480P "
				+ CamcorderProfile
						.hasProfile(CamcorderProfile.QUALITY_HIGH_SPEED_480P));

		LogUtils.i("CamcorderProfile.QUALITY_QVGA "
				+ CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA));

		LogUtils.i("CamcorderProfile.QUALITY_QCIF "
				+ CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF));

		LogUtils.i("CamcorderProfile.QUALITY_CIF "
				+ CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF));

		// Entries without a profile on this device are moved out of the spinner lists. For
		// example, if only QUALITY_2160P is missing, it moves to the removed lists at i = 0, the
		// 1080P entry shifts to index 0, and the i-- makes the loop check that entry next.
		try {
			for (int i = 0; i < mQualitySizes.size(); i++) {
				if (!CamcorderProfile.hasProfile(mQualitySizes.get(i))) {

					LogUtils.i("Quality " + mQualitySizes.get(i));
					mQualityList.add(mQualitySizes.get(i));
					mVideoList.add(mVideoSizes.get(i));
					mWidthList.add(mWidths.get(i));
					mHeightList.add(mHeights.get(i));

					mQualitySizes.remove(i);
					mVideoSizes.remove(i);
					mWidths.remove(i);
					mHeights.remove(i);
					// the next entry has moved into this index
					i--;

				}
			}
		} catch (NoSuchMethodError e) {

			// Reached when CamcorderProfile.hasProfile does not exist on the running platform; the
			// lists then keep all eight entries, and the device's supported sizes are only logged
			// against them.
			List<Camera.Size> Sizes = getSupportedVideoSizes(camera);

			LogUtils.i(mQualityList.size() + " size " + Sizes.size());

			try {

				for (int i = 0; i < Sizes.size(); i++) {
					LogUtils.i(Sizes.get(i).width + " size "
							+ Sizes.get(i).height);
					for (int j = 0; j < mWidths.size(); j++) {

						if (mWidths.get(j).equals(Sizes.get(i).width)) {

							LogUtils.i(mWidths.get(j) + " w h "
									+ Sizes.get(i).width + "  "
									+ mQualityList.size());

						} else {
							LogUtils.i(mWidths.get(j)
									+ " not  " + Sizes.get(i).width + "  "
									+ mQualityList.size());
						}
					}
				}
			} catch (IndexOutOfBoundsException io) {
				io.printStackTrace();
			}

		}

		ArrayAdapter<String> quality_adapter = new ArrayAdapter<String>(this,
				R.layout.custom_layout, R.id.spin_text, mVideoSizes);
		spr_video_quality.setAdapter(quality_adapter);

		spr_video_quality
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// Each selection is saved at once, and the stored video_size_index is the
						// CamcorderProfile constant of the entry, not its spinner position.
						video_size_index = spr_video_quality
								.getSelectedItemPosition();
						video_width = mWidths.get(video_size_index);
						video_height = mHeights.get(video_size_index);

						pref.SavePrefInt("video_size_index",
								mQualitySizes.get(video_size_index));

						pref.SavePrefInt("video_height", video_height);
						pref.SavePrefInt("video_width", video_width);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Reads back that constant; setSelection below turns it into a position with indexOf on
		// the filtered list.
		video_size_index = pref.LoadPrefInt("video_size_index");

		// A stored 0 is treated as unset and gives a default of 5 seconds.
		if (pref.LoadPrefInt("record_time") == 0) {
			record_time = 5;
		} else {
			record_time = pref.LoadPrefInt("record_time");
		}

		spr_video_quality.setSelection(mQualitySizes
				.indexOf(video_size_index));

		txtRecordTime.setText(record_time + "s");
		// Progress 0 to 12 maps to 3 to 15 seconds, so the default of 5 s sets progress 2.
		seek_record_time.setMax(12);
		seek_record_time.setProgress(record_time - 3);

		seek_record_time
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Adds back the 3-second offset; each change writes the length at once, so
						// it is kept even if save never runs.
						record_time = progress + 3;

						txtRecordTime.setText(record_time + "s");
						pref.SavePrefInt("record_time", record_time);
					}
				});
	}

	public List<Camera.Size> getSupportedVideoSizes(Camera camera) {

		// Falls back to preview sizes when the camera reports no separate video sizes; the camera
		// passed in must be non-null.
		return camera.getParameters().getSupportedVideoSizes() != null ? camera
				.getParameters().getSupportedVideoSizes() : camera
				.getParameters().getSupportedPreviewSizes();
	}

	private void initUI() {
		spr_video_quality = (Spinner) findViewById(R.id.spr_video_quality);
		seek_record_time = (SeekBar) findViewById(R.id.seek_record_time);
		txtRecordTime = (TextView) findViewById(R.id.txtRecordTime);
		btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	public void save() {

		video_size_index = spr_video_quality.getSelectedItemPosition();

		// With no size to choose (the phone has none of the listed profiles) the sizes stay.
		if (video_size_index >= 0) {
			video_width = mWidths.get(video_size_index);
			video_height = mHeights.get(video_size_index);

			pref.SavePrefInt("video_size_index",
					mQualitySizes.get(video_size_index));
			pref.SavePrefInt("video_height", video_height);
			pref.SavePrefInt("video_width", video_width);
		}
		pref.SavePrefInt("record_time", record_time);

		// The toggle state is written again so that sound_mute matches the visible toggle,
		// whatever the listener last stored.
		if (sound_toggle.isChecked()) {

			pref.setBoolean("sound_mute", true);
		} else {
			pref.setBoolean("sound_mute", false);
		}

		// The launching intent must carry a setting extra; when it equals the string true, the
		// recording screen is started before this activity finishes.
		if (extra.get("setting").equals("true")) {
			startActivity(new Intent(SettingActivity.this,
					RecordVideoActivity.class));
		}

		finish();
	}

	private void releaseCamera() {
		// Clears the field after release, so a second call, such as the one in onDestroy, does
		// nothing.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Opens the default camera; any failure, such as the camera being in use, yields null.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {

		}
		return c;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			releaseCamera();
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// save() already calls finish(); the super call then runs the default back handling.
		save();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with reportActivityStop in onStop, so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
