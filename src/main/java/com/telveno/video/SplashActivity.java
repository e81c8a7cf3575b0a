/*
 * Splash screen that, on a launch where the saved video_size_index reads as 0, picks a default
 * recording size and saves it to preferences. It marks which camera facings exist, briefly opens a
 * camera, and builds four index-aligned lists of candidate qualities from 2160p down to QCIF.
 * Candidates without a CamcorderProfile are moved into a second set of lists, and the first
 * remaining one is saved. The camera is then released, a screen view is sent to analytics, and
 * after the timer MainActivity replaces the splash.
 */
package com.telveno.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GoogleAnalyticsApp;
import com.telveno.video.utlities.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	Camera	camera;
	CountDownTimer splashTimer;
	GlobalPreferManager pref;
	/**
	 * Set to 1 when a camera with that facing is found. The loop only sets them and nothing here
	 * resets them, so as statics they keep their value for the rest of the process.
	 */
	public static int	mFrontCamera	= 0;
	public static int	mBackCamera		= 0;
	
	int video_size_index,video_width,video_height,record_time;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		pref = new GlobalPreferManager(this);
		
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				SplashActivity.mBackCamera = 1;
			}
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				SplashActivity.mFrontCamera = 1;
			}
		}
		// Camera facings are detected on every launch, but the size table is built only while no
		// size has been saved.
		if(pref.LoadPrefInt("video_size_index") == 0){
		
		// The front camera is opened only when there is no back camera. Otherwise Camera.open() is
		// used, which opens the first back-facing camera. An exception while opening leaves camera
		// null.
		if (SplashActivity.mFrontCamera == 1 && SplashActivity.mBackCamera == 0) {
			try {
				camera = openFrontFacingCamera();
			} catch (Exception e) {
			}
		} else {
			camera = getCameraInstance();
		}

		
		// The four lists stay aligned by index: entry i of each describes the same quality, eight
		// entries in all.
		mQualitySizes.add(CamcorderProfile.QUALITY_2160P);
		mVideoSizes.add(String.format("%d X %d", 3840, 2160));
		mWidths.add(3840);
		mHeights.add(2160);
		
		mQualitySizes.add(CamcorderProfile.QUALITY_1080P);
		mVideoSizes.add(String.format("%d X %d", 1920, 1080));
		mWidths.add(1920);
		mHeights.add(1080);
		
		mQualitySizes.add(CamcorderProfile.QUALITY_720P);
		mVideoSizes.add(String.format("%d X %d", 1280, 720));
		mWidths.add(1280);
		mHeights.add(720);
		
		mQualitySizes.add(CamcorderProfile.QUALITY_480P);
		mVideoSizes.add(String.format("%d X %d", 720, 480));
		mWidths.add(720);
		mHeights.add(480);
		
		mQualitySizes.add(CamcorderProfile.QUALITY_HIGH_SPEED_480P);
		mVideoSizes.add(String.format("%d X %d", 640, 480));
		mWidths.add(640);
		mHeights.add(480);
		
		
		mQualitySizes.add(CamcorderProfile.QUALITY_CIF);
		mVideoSizes.add(String.format("%d X %d", 352, 288));
		mWidths.add(352);
		mHeights.add(288);
		
		mQualitySizes.add(CamcorderProfile.QUALITY_QVGA);
		mVideoSizes.add(String.format("%d X %d", 320, 240));
		mWidths.add(320);
		mHeights.add(240);

		mQualitySizes.add(CamcorderProfile.QUALITY_QCIF);
		mVideoSizes.add(String.format("%d X %d", 176, 144));
		mWidths.add(176);
		mHeights.add(144);
		
		
		try {
			
			
			// Example: if QUALITY_2160P has no profile, it is copied into mQualityList and removed
			// at i = 0, and the check moves on to 1080P, which has shifted to index 0.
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
					// stay on the same index, the next entry has shifted into it
					i--;
				}
			}
		} catch (NoSuchMethodError e) {
			
				List<Camera.Size> Sizes = getSupportedVideoSizes(camera);
				LogUtils.i(mQualityList.size() + " size " + Sizes.size());
				try {

					for (int i = 0; i < Sizes.size(); i++) {
						LogUtils.i(Sizes.get(i).width + " size "
								+ Sizes.get(i).height);

						for (int k = 0; k < mWidths.size(); k++) {
							if (mWidths.get(k).equals(Sizes.get(i).width)) {

								LogUtils.i(mWidths.get(k) + " w h "
										+ Sizes.get(i).width + "  "
										+ mQualityList.size());
							} else {
								LogUtils.i(mWidths.get(k) + " not  "
										+ Sizes.get(i).width + "  "
										+ mQualityList.size());
							}
						}

					}
				} catch (IndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}

			

		}

		
		// Candidates were added from largest to smallest, so index 0 is the largest size that
		// survived filtering. The saved index is a CamcorderProfile quality constant, not a list
		// position. With no candidate left nothing is saved.
		if (!mQualitySizes.isEmpty()) {
			video_width = mWidths.get(0);
			video_height = mHeights.get(0);
			pref.SavePrefInt("video_size_index", mQualitySizes.get(0));
			pref.SavePrefInt("video_height", video_height);
			pref.SavePrefInt("video_width", video_width);
		}
		// A Camera object holds the device exclusively, so it is released here before the splash
		// moves on.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		
		}
		
		
		
		
		
		// A screen view is sent on every onCreate, including launches that skip the size setup.
		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_splash));
		t.send(new HitBuilders.AppViewBuilder().build());

		// The splash screen stays for 3000 ms, unless it is closed first. Ticks are ignored, and
		// finish() removes the splash screen from the back stack.
		splashTimer = new CountDownTimer(3000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			// Starts MainActivity without extras. The saved preferences are the only data handed
			// on.
			public void onFinish() {
				Intent mainIntent = new Intent(SplashActivity.this,
						MainActivity.class);

				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();

			}
		}.start();

	}

	/**
	 * These initializers run when the activity is constructed, so the lists already exist when
	 * onCreate fills them.
	 */
	List<Integer> mQualitySizes = new ArrayList<Integer>();
	List<Integer> mQualityList = new ArrayList<Integer>();
	List<String> mVideoSizes = new ArrayList<String>();
	List<String> siz = new ArrayList<String>();
	List<String> mVideoList = new ArrayList<String>();
	List<Integer> mWidths = new ArrayList<Integer>();
	List<Integer> mWidthList = new ArrayList<Integer>();
	List<Integer> mHeights = new ArrayList<Integer>();
	List<Integer> mHeightList = new ArrayList<Integer>();

	/**
	 * getSupportedVideoSizes returns null when video sizes are the same as preview sizes, so the
	 * preview sizes are used in that case.
	 */
	public List<Camera.Size> getSupportedVideoSizes(Camera camera) {
		return camera.getParameters().getSupportedVideoSizes() != null
				? camera.getParameters().getSupportedVideoSizes()
				: camera.getParameters().getSupportedPreviewSizes();
	}

	/**
	 * Checks every camera and, for each front-facing one, releases the camera held so far and
	 * opens that one. It ends up holding the last front camera in index order. The result is also
	 * stored in the camera field, and Camera.open failures propagate to the caller.
	 */
	private Camera openFrontFacingCamera() {
		int cameraCount = Camera.getNumberOfCameras();
		LogUtils.d("No of cameras",cameraCount + "");
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.CameraInfo camInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camIdx, camInfo);
			if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (camera != null) {
					camera.release();
				}
				camera = Camera.open(camIdx);
			}
		}
		return camera;
	}

	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from starting MainActivity after the splash is already gone,
		// for example after Back.
		splashTimer.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The start and stop reports are paired in onStart and onStop so that analytics can track
		// this activity's visible time.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
