/*
 * Exercises the record screen: its preview, the toggle that starts and stops a clip, the timer
 * that ends the clip and opens the frame chooser, camera and recorder failures, and zoom.
 * openRecordScreen opens the screen from home and fires the preview surface's callbacks.
 * recordClip records a clip of the default length and returns the chooser intent, which MakeTest
 * builds on. The main looper is moved with Touch.idle, so clip length follows simulated time.
 * Results are read from the started-activity queue, the clip's metadata and GlobalPreferManager.
 */
package com.telveno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telveno.video.utlities.GlobalPreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The clip each recording writes; every test reads the clip's length from this file.
	 */
	private final File clip = new File(Environment.getExternalStorageDirectory(),
			"MyLivingPhoto/TempVideo/temp.mp4");

	/** The record screen as the home screen's button opens it, with its preview surface made. */
	static RecordVideoActivity openRecordScreen() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.btn_main_record).performClick();
		RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The preview SurfaceView is the first child of the camera_preview frame.
		SurfaceView preview = (SurfaceView) ((FrameLayout) record.findViewById(R.id.camera_preview)).getChildAt(0);
		// Tells the screen's surface callbacks that the preview exists, as a phone would once the
		// view is laid out.
		Touch.createSurface(preview);
		return record;
	}

	/** Records a 6 s clip from the home screen; returns the intent that opens the frame chooser. */
	static Intent recordClip() {
		RecordVideoActivity record = openRecordScreen();
		((ToggleButton) record.findViewById(R.id.btn_record)).setChecked(true);
		// 6.1 s passes the default 6 s limit, so by now the screen has stopped and started the
		// chooser.
		Touch.idle(6100);
		return shadowOf(record).getNextStartedActivity();
	}

	private static int zoom(RecordVideoActivity record) {
		// Reads the screen's private mCamera field by reflection to see its zoom.
		Camera camera = ReflectionHelpers.getField(record, "mCamera");
		return camera.getParameters().getZoom();
	}

	@Test
	public void recordingEndsByItselfInTheFrameChooser() {
		RecordVideoActivity record = openRecordScreen();
		Camera camera = ReflectionHelpers.getField(record, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		TextView txtTime = record.findViewById(R.id.txtTime);

		((ToggleButton) record.findViewById(R.id.btn_record)).setChecked(true);
		// After 1 s the timer shows 00:02, one second ahead of the time that has passed.
		Touch.idle(1000);
		// the timer's first tick comes as it starts
		assertEquals("00:02", txtTime.getText().toString());
		Touch.idle(1000);
		assertEquals("00:03", txtTime.getText().toString());
		// At 5.9 s nothing has started yet, and at 6.1 s the chooser has.
		Touch.idle(3900);
		assertNull(shadowOf(record).getNextStartedActivity());
		Touch.idle(200);

		Intent chooser = shadowOf(record).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser receives the clip's absolute path as "mPath".
		assertEquals(clip.getAbsolutePath(), chooser.getStringExtra("mPath"));
		assertTrue(record.isFinishing());
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(clip.getPath());
		// The metadata duration is in ms, with 100 ms allowed either way.
		assertEquals(6000, Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), 100);
		GlobalPreferManager pref = new GlobalPreferManager(app);
		// After recording, the stored size is 1280 × 720 with rotation 90.
		assertEquals(1280, pref.LoadPrefInt("video_width"));
		assertEquals(720, pref.LoadPrefInt("video_height"));
		assertEquals(90, pref.LoadPrefInt("video_rotation"));
	}

	private long clipMillis() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(clip.getPath());
		return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	}

	@Test
	public void savedRecordTimeNGivesNPlusOneSecondsAndUncheckingStopsTheClipAndItsTimer() {
		// A stored record_time of 4 makes clips 5 s long.
		new GlobalPreferManager(app).SavePrefInt("record_time", 4);
		RecordVideoActivity record = openRecordScreen();
		ToggleButton btn_record = record.findViewById(R.id.btn_record);
		btn_record.setChecked(true);
		Touch.idle(2000);
		// Unchecking at 2 s stops the clip at 2 s.
		btn_record.setChecked(false);
		assertEquals(2000, clipMillis(), 100);
		Touch.idle(1000);
		btn_record.setChecked(true);
		// the first recording's 5 s pass: its timer is gone and stops nothing
		Touch.idle(4900);
		assertTrue(btn_record.isChecked());
		assertNull(shadowOf(record).getNextStartedActivity());
		Touch.idle(200);

		assertEquals(ImageActivity.class.getName(),
				shadowOf(record).getNextStartedActivity().getComponent().getClassName());
		// The second clip replaced the first and lasts 5 s.
		assertEquals(5000, clipMillis(), 100);
	}

	@Test
	public void leavingWhileRecordingKeepsTheClipAndOpensNothing() {
		// Built directly with setup, without firing the preview surface's callbacks.
		ActivityController<RecordVideoActivity> screen = Robolectric.buildActivity(RecordVideoActivity.class).setup();
		((ToggleButton) screen.get().findViewById(R.id.btn_record)).setChecked(true);
		Touch.idle(2000);
		// Back is pressed at 2 s and the screen is taken down. Over the next 5 s its timer opens
		// nothing, and the clip keeps its 2 s.
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		Touch.idle(5000);
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
		assertEquals(2000, clipMillis(), 100);
	}

	@Test
	public void failedRecorderSetUpLeavesTheCameraReadyForTheNextTry() {
		RecordVideoActivity record = openRecordScreen();
		// Keeps the 720P profile so it can be put back after every profile is cleared.
		CamcorderProfile profile720 = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		ShadowCamcorderProfile.reset();
		ToggleButton btn_record = record.findViewById(R.id.btn_record);
		btn_record.setChecked(true);
		// With no profile, recorder set-up fails and the toggle turns itself off.
		assertFalse(btn_record.isChecked());

		// Re-adds 720P for camera 0. The next try records a full 6 s clip, so the failed try left
		// the camera usable.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, profile720);
		btn_record.setChecked(true);
		Touch.idle(6100);
		assertEquals(ImageActivity.class.getName(),
				shadowOf(record).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6000, clipMillis(), 100);
	}

	/** A phone whose cameras another app holds, once busy is set: every open fails. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		/**
		 * Static so the test can turn it on before the screen opens the camera; the test resets it
		 * in its finally block.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open() {
			// Routes through open(int) so both open methods pass the busy check.
			return open(0);
		}

		@Implementation
		protected static Camera open(int cameraId) {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// When not busy, falls back to the normal shadow camera.
			return ShadowCamera.open(cameraId);
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void busyBackOrFrontCameraLeavesTheScreenOpenAndRecordingOff() {
		ShadowBusyCamera.busy = true;
		// Saved so the finally block can restore the splash's camera ids for later tests.
		int front = SplashActivity.mFrontCamera, back = SplashActivity.mBackCamera;
		try {
			ToggleButton btn_record = openRecordScreen().findViewById(R.id.btn_record);
			btn_record.setChecked(true);
			// With the default camera ids, a failed open leaves the toggle off.
			assertFalse(btn_record.isChecked());

			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			// Adds a front camera with id 1, then makes it the splash's front camera and 0 its
			// back camera. The second opening therefore covers a phone with both cameras.
			ShadowCamera.addCameraInfo(1, info);
			SplashActivity.mFrontCamera = 1;
			SplashActivity.mBackCamera = 0;
			btn_record = openRecordScreen().findViewById(R.id.btn_record);
			btn_record.setChecked(true);
			assertFalse(btn_record.isChecked());
		} finally {
			ShadowBusyCamera.busy = false;
			SplashActivity.mFrontCamera = front;
			SplashActivity.mBackCamera = back;
		}
	}

	@Test
	public void zoomMovesOneStepAndStaysWithinZeroAndMax() {
		RecordVideoActivity record = openRecordScreen();
		// Zooming out at 0 stays at 0.
		record.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(0, zoom(record));
		record.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals(1, zoom(record));
		// 40 more steps from 1 would give 41, but the zoom stops at 30, and one step out then
		// gives 29.
		for (int i = 0; i < 40; i++) {
			record.findViewById(R.id.btn_zoom_in).performClick();
		}
		assertEquals(30, zoom(record));
		record.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(29, zoom(record));
		// Zoom clicks never close the screen.
		assertFalse(record.isFinishing());
	}
}
