/*
 * Records one timed clip from the camera into MyLivingPhoto/TempVideo/temp.mp4, stores its size
 * and rotation in preferences and opens ImageActivity with the path. initUI picks the camera,
 * opening the front one when SplashActivity reports only a front camera, and attaches a
 * CameraPreview. It also wires the zoom buttons and the record toggle. Checking the toggle runs
 * startRecording, which unlocks the camera, sets up MediaRecorder with a 720p or high profile and
 * starts MyCountDown. Unchecking it, or the countdown finishing, goes through
 * releaseMediaRecorder, which locks the camera again. Only the countdown's onFinish calls
 * convert_image, so a clip stopped by hand never reaches the next screen.
 */
package com.telveno.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GlobalUtils;
import com.telveno.video.utlities.GoogleAnalyticsApp;
import com.telveno.video.utlities.LogUtils;

import java.io.File;

import org.customview.CameraPreview;
import org.customview.ZoomView;

public class RecordVideoActivity extends Activity {

	/**
	 * Set to true only in convert_image, just before ImageActivity is opened.
	 */
	public static boolean mRecord = false;
	MediaRecorder recorder;

	SurfaceHolder holder;
	/**
	 * isSuccessfullySaved is cleared at each start and set by every releaseMediaRecorder call;
	 * convert_image goes on only while it is true.
	 */
	boolean recording = false, isSuccessfullySaved = false;
	ToggleButton btn_record;
	/**
	 * Blocks a second startRecording while one is running; it is set back to true after a stop, a
	 * finish or a failed start.
	 */
	boolean isAvailableRecord = true;
	boolean mfinish;

	Camera.Parameters parameter;

	private Camera mCamera;
	private CameraPreview mPreview;
	FrameLayout preview;
	String mPath;
	AudioManager mAudioManager;
	ToggleButton toggle_sound;
	ZoomView view;
	/**
	 * Index of the opened front camera, passed to CamcorderProfile.get(cameraId, quality); it
	 * stays 0 when the default camera is used.
	 */
	private int cameraType = 0;

	// DEMO purpose
	private static final String DEMO_ACTIVITY_ID = "demo-recordvideo-activity";
	private boolean showDemo = true;
	GlobalPreferManager pref;

	int record_count = 0;
	/**
	 * Recording length in milliseconds, worked out in initUI from the "record_time" preference.
	 */
	long record_time;
	private ZoomControls zoomControls;
	CamcorderProfile profile;
	int mCamQuality;
	MyCountDown countDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_record_video);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_record_video));
		t.send(new HitBuilders.AppViewBuilder().build());
		pref = new GlobalPreferManager(this);
		record_count = pref.LoadPrefInt("record_video");
		// The count is loaded once here. Every toggle saves record_count + 1, so the count rises by
		// one per visit, and the demo button hides once it reaches 3.
		if (record_count >= 3) {
			findViewById(R.id.btn_demo_record_video).setVisibility(View.GONE);
		}
		btn_record = (ToggleButton) findViewById(R.id.btn_record);
		initUI();
		mfinish = false;

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnSetting).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecordVideoActivity.this,
								SettingActivity.class);
						intent.putExtra("setting", "true");
						// Finishing here lets onDestroy release the camera before the settings
						// screen opens.
						startActivity(intent);
						finish();
					}
				});
		LogUtils.i(pref.LoadPrefInt("video_height") + " height  weight  "
				+ pref.LoadPrefInt("video_width"));
	}

	
	/**
	 * Open the camera for front viewing
	 */
	private Camera openFrontFacingCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		LogUtils.d("No of cameras", String.valueOf(cameraCount));
		// The loop does not stop at a match, so with several front cameras the last one is opened
		// and the earlier ones are released. cameraType keeps its index for CamcorderProfile.get().
		// With no front camera, mCamera is returned unchanged.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				releaseCamera();
				mCamera = Camera.open(camIdx);
				cameraType = camIdx;
			}

		}
		return mCamera;
	}

	/* init a new layout */
	private void initUI() {
		/* Get the Camera instance */
		if (SplashActivity.mFrontCamera == 1 && SplashActivity.mBackCamera == 0) {
			// Any exception while opening is ignored, and setup carries on with whatever mCamera
			// then holds.
			try {
				mCamera = openFrontFacingCamera();
			} catch (Exception ex) {
			}
		} else {
			// getCameraInstance returns null when the camera can't be opened, so parameters are
			// changed only when it is non-null.
			mCamera = getCameraInstance();
			if (mCamera != null) {
				parameter = mCamera.getParameters();
				parameter.setJpegThumbnailQuality(100);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					parameter.set("camera-mode", 1);
				}
				mCamera.setParameters(parameter);
			}
		}

		/* create a new Preview */
		mPreview = new CameraPreview(this, mCamera);
		/* get the preview_view and set it as the content of our activity */
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		enableZoom();
		// Push-buffer surfaces are what older Android versions need for a camera preview; later
		// versions set this type on their own.
		mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


		btn_record.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				pref.SavePrefInt("record_video", record_count + 1);
				if (v.isChecked()) {
					// A repeat check event while a recording runs doesn't start a second recorder.
					if (isAvailableRecord) {
						isAvailableRecord = false;
						startRecording();
					}
				} else {
					// The stop path cancels the timer first, so its onFinish can't run
					// convert_image for a clip stopped by hand.
					if (countDown != null) {
						countDown.cancel();
					}
					time = 0;
					((TextView) findViewById(R.id.txtTime))
							.setText(GlobalUtils.getTimeFormat(time));
					btn_record.setChecked(false);
					releaseMediaRecorder();
					isAvailableRecord = true;
				}
			}
		});

		((TextView) findViewById(R.id.txtTime))
				.setText(GlobalUtils.getTimeFormat(time));
		if (pref.LoadPrefInt("record_time") == 0) {
			record_time = 6000;
		} else {
			// A stored value of 0 gives 6000 ms; any other value n gives (n + 1) * 1000. For
			// example, 4 gives 5000 ms, and 5 gives the same 6000 ms as 0.
			record_time = ((pref.LoadPrefInt("record_time") + 1) * 1000);

		}
		LogUtils.i(" record _time " + record_time);

	}

	/* added zoom in zoom out functionality */
	private void enableZoom() {

		// Initialize the zoom controls.
		zoomControls = new ZoomControls(this);
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);

		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			public void onClick(View v) {
				zoomCamera(true); // Should correspond to zoomIn
			}
		});

		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			public void onClick(View v) {
				zoomCamera(false); // Should correspond to zoomOut
			}
		});

		findViewById(R.id.btn_zoom_in).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						zoomCamera(true);

					}
				});
		findViewById(R.id.btn_zoom_out).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						zoomCamera(false);

					}
				});

	}

	/** Method which updates zoom param in camera **/
	public void zoomCamera(boolean zoomInOrOut) {
		if (mCamera != null) {
			Camera.Parameters parameter = mCamera.getParameters();
			if (parameter.isZoomSupported()) {
				final int MAX_ZOOM = parameter.getMaxZoom();
				int currentZoom = parameter.getZoom();
				// Zoom moves one step at a time and stays within 0..MAX_ZOOM. For example, with a
				// maximum of 30, zooming in at 30 or out at 0 leaves the value unchanged.
				if (zoomInOrOut && currentZoom < MAX_ZOOM && currentZoom >= 0)
					parameter.setZoom(++currentZoom);
				else if (!zoomInOrOut && currentZoom <= MAX_ZOOM
						&& currentZoom > 0)
					parameter.setZoom(--currentZoom);
			} else
				Toast.makeText(this, "Zoom Not Avaliable", Toast.LENGTH_LONG)
						.show();
			// This runs even when zoom is unsupported, writing back the parameters unchanged.
			mCamera.setParameters(parameter);
		}
	}

	/**
	 * Seconds shown on screen: each tick adds one, and a stop or finish resets it to 0.
	 */
	int time;
	boolean zoomInOrOut;
	float mDist;

	@SuppressLint("InlinedApi")
	protected void startRecording() {
		try {
			recorder = new MediaRecorder();
			time = 0;
			isSuccessfullySaved = false;
			// MediaRecorder can use the camera only after it is unlocked; releaseMediaRecorder
			// locks it again for the preview.
			mCamera.unlock();
			recorder.setCamera(mCamera);
			recorder.setPreviewDisplay(mPreview.getHolder().getSurface());
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// This 90-degree hint is stored in the file's metadata, and convert_image later reads
			// it back as the video rotation.
			recorder.setOrientationHint(90);

			/******************
			 * check device have 720p Profile or not
			 ***********************/
			try {
				// Both version branches choose 720p. QUALITY_HIGH is used when 720p is missing,
				// when the check throws, or when hasProfile is absent on the platform
				// (NoSuchMethodError).
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							LogUtils.i(" if 720 "
									+ CamcorderProfile
											.hasProfile(CamcorderProfile.QUALITY_720P));

							mCamQuality = CamcorderProfile.QUALITY_720P;
						} else {
							LogUtils.i(" else 720 "
									+ CamcorderProfile
											.hasProfile(CamcorderProfile.QUALITY_720P));
							mCamQuality = CamcorderProfile.QUALITY_720P;
						}
					} catch (NullPointerException e) {
						LogUtils.i(" excep 720 "
								+ CamcorderProfile
										.hasProfile(CamcorderProfile.QUALITY_720P));
						e.printStackTrace();
						mCamQuality = CamcorderProfile.QUALITY_HIGH;
					}
				} else {
					LogUtils.i(" else high ");
					mCamQuality = CamcorderProfile.QUALITY_HIGH;
				}
			} catch (NoSuchMethodError |Exception e) {
				e.printStackTrace();
				mCamQuality = CamcorderProfile.QUALITY_HIGH;
			}

			if (SplashActivity.mFrontCamera == 1
					&& SplashActivity.mBackCamera == 0) {
				// With only a front camera, the profile must come from that camera's own index
				// rather than the default camera.
				profile = CamcorderProfile.get(cameraType, mCamQuality);
			} else {

				profile = CamcorderProfile.get(mCamQuality);
			}
			// setProfile must come after the sources are set and before the output file, which
			// MediaRecorder requires before prepare().
			recorder.setProfile(profile);

			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "MyLivingPhoto"
					+ File.separator + "TempVideo");

			// mkdirs creates MyLivingPhoto and TempVideo together when neither exists yet.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			recorder.setOutputFile(dir.getAbsolutePath() + File.separator
					+ "temp.mp4");
			mPath = dir.getAbsolutePath() + File.separator + "temp.mp4";
			// prepare() must succeed before start(); an error from either drops to the catch
			// below.
			recorder.prepare();
			recorder.start();
			// The timer starts itself in its constructor. Ticks advance the on-screen seconds, and
			// onFinish ends the recording after record_time ms, unless a stop cancels it first.
			countDown = new MyCountDown(record_time, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// The camera stays with this screen, ready for the next recording.
			releaseMediaRecorder();
			isAvailableRecord = true;
			btn_record.setChecked(false);
		}
	}

	private class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			start();
			LogUtils.i("", millisInFuture + " start " + countDownInterval);
		}

		@Override
		public void onFinish() {
			time = 0;
			((TextView) findViewById(R.id.txtTime)).setText(GlobalUtils
					.getTimeFormat(time));
			// Unchecking the toggle fires its listener, which cancels this timer and releases the
			// recorder. The releaseMediaRecorder call after it then only sets isSuccessfullySaved
			// again.
			btn_record.setChecked(false);
			releaseMediaRecorder();
			isAvailableRecord = true;
			convert_image();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each tick adds one second to the counter shown on screen.
					time++;
					((TextView) findViewById(R.id.txtTime)).setText(GlobalUtils
							.getTimeFormat(time));
				}
			});
		}
	}

	/**
	 * First empties the videokit working folders, then, if the clip was saved, reads its metadata
	 * and hands the path to ImageActivity.
	 */
	public void convert_image() {

			// Delete all previous(if exist) video kit frame
			File video_kit = new File(Environment.getExternalStorageDirectory()
					+ "/videokit/Videokit");
			// Only direct children are deleted. The inner Videokit folder is emptied first so that
			// its own delete, in the next loop, can work on an empty folder.
			if (video_kit.exists()) {
				if (video_kit.isDirectory()) {
					String[] children = video_kit.list();
					for (int i = 0; i < children.length; i++) {
						new File(video_kit, children[i]).delete();
					}
				}
			}
			File videokit = new File(Environment.getExternalStorageDirectory()
					+ "/videokit");
			if (videokit.exists()) {
				if (videokit.isDirectory()) {
					String[] children = videokit.list();
					for (int i = 0; i < children.length; i++) {
						new File(videokit, children[i]).delete();
					}
				}
			}

			if (isSuccessfullySaved) {
				File photofile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "MyLivingPhoto"
						+ File.separator
						+ "TempVideo"
						+ File.separator + "temp.mp4");

				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(photofile)));

				// Get original resolution of video
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "MyLivingPhoto"
						+ File.separator
						+ "TempVideo"
						+ File.separator + "temp.mp4");
				String height = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String width = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				// The size saved here is what onCreate logs on the next visit to this screen.
				pref.SavePrefInt("video_height", Integer.parseInt(height));
				pref.SavePrefInt("video_width", Integer.parseInt(width));
				LogUtils.i(height + " heigh " + width);
				try {
					// A rotation tag such as "90" is stored as 90, which AddImageActivity applies
					// to the image. Before KitKat the value is always set to 90, and any exception
					// stores 0.
					if (metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) != null) {

						String rotation = metaRetriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
						pref.SavePrefInt("video_rotation",
								Integer.parseInt(rotation));
						LogUtils.i("rotation " + rotation);
					}
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						pref.SavePrefInt("video_rotation", 90);
					}
				} catch (Exception e) {
					e.printStackTrace();
					pref.SavePrefInt("video_rotation", 0);
				}
				// Static fields on this class and on two other activities are set before mPath is
				// passed to ImageActivity and this screen closes.
				mRecord = true;
				VideoListActivity.mVideo_path = "";
				VideoSliceActivity.videoslice = false;
				Intent intent = new Intent(this, ImageActivity.class)
						.putExtra("mPath", mPath);
				startActivity(intent);
				finish();
			}

		}

	protected void stopRecording() {
		try {
			// Stops and releases the recorder and the camera, and ignores any error along the way.
			recorder.stop();
			recorder.release();
			mCamera.release();
		} catch (Exception ex) {
		}
	}

	/**
	 * The null check lets a second call skip the recorder work and only set isSuccessfullySaved.
	 * lock() gives the camera back to this process after recording.
	 */
	private void releaseMediaRecorder() {
		try {
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
				mCamera.lock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isSuccessfullySaved = true;
	}

	private void releaseCamera() {
		// The camera is nulled after release, so a later call, or openFrontFacingCamera's loop,
		// does not release it twice.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * access camera by open method of camera
	 */
	public static Camera getCameraInstance() {

		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance

		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		// The caller must handle null, as initUI does before touching the parameters.
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The timer is cancelled before anything is released, so its onFinish can't start
			// convert_image once the screen is gone.
			if (countDown != null) {
				countDown.cancel();
			}
			releaseMediaRecorder();
			releaseCamera();
		} catch (Exception ex) {
		}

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
