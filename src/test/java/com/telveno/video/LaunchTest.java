/*
 * Drives the app's start from the launcher with Robolectric. The splash screen opens home after
 * about three seconds and stores the largest camcorder profile in GlobalPreferManager. A phone
 * with no listed profiles still gets through the splash and the settings screen. The home buttons
 * open the recording screen and the saved-video list. Each test reads its results back from prefs,
 * from the shadow application's queue of started activities, or from the log.
 */
package com.telveno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.CamcorderProfile;

import com.telveno.video.utlities.GlobalPreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherShowsSplashThenHomeAndSavesTheLargestProfile() {
		// The launcher intent must resolve to the splash screen, so the manifest's launcher entry
		// is checked too.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();

		// At 2.9 s nothing has started, and 200 ms later (3.1 s) home has, so the splash delay
		// lies between those two times.
		Touch.idle(2900);
		assertNull(shadowOf(app).getNextStartedActivity());
		Touch.idle(200);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		GlobalPreferManager pref = new GlobalPreferManager(app);
		// 1920 × 1080 and the 1080P quality index are the largest of the profiles the test phone
		// lists.
		assertEquals(1920, pref.LoadPrefInt("video_width"));
		assertEquals(1080, pref.LoadPrefInt("video_height"));
		assertEquals(CamcorderProfile.QUALITY_1080P, pref.LoadPrefInt("video_size_index"));
		// Passes only if some log line under tag GAv4 reports a screen view named by the splash
		// title string.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg
				.equals("hit screenview tid=UA-XXXXXXXX-2 cd=" + app.getString(R.string.lbl_title_splash))));
	}

	@Test
	public void phoneWithNoListedProfileStillReachesHomeAndSettingsSave() {
		// Clears every camcorder profile, so the splash has none to pick from.
		ShadowCamcorderProfile.reset();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Touch.idle(3100);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With no profile listed, the stored size index stays 0.
		assertEquals(0, new GlobalPreferManager(app).LoadPrefInt("video_size_index"));

		// a phone's spinner, which tells of no selection when it has no items
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// The "setting" extra set to "false" opens settings the way other screens do, and Set
			// must still finish the screen with an empty size list.
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
					new Intent().putExtra("setting", "false")).setup().get();
			setting.findViewById(R.id.btnSet).performClick();
			assertTrue(setting.isFinishing());
		} finally {
			// Cleared in finally so that later tests get the default spinner behaviour even when
			// an assertion fails.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void homeButtonsOpenRecordingAndSavedVideos() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.btn_main_record).performClick();
		assertEquals(RecordVideoActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_main_videos).performClick();
		assertEquals(VideoListActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
