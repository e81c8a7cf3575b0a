/*
 * Checks the settings screen as opened from the record screen and from the saved-video list. It
 * covers the size spinner's entries, the record-time seek bar, the sound toggle, and how Set and
 * Back store values and choose the next screen. Each test runs the splash first so sizes are
 * already stored. It then reads the chosen values back from GlobalPreferManager and from a second
 * opening of the screen.
 */
package com.telveno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telveno.video.utlities.GlobalPreferManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The splash has saved the largest size before any screen opens the settings. */
	@Before
	public void launch() {
		// The splash stores the phone's largest size before settings reads it.
		Robolectric.setupActivity(SplashActivity.class);
	}

	private static SettingActivity open(Intent intent) {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Runs posted work so the views show their loaded values before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return setting;
	}

	@Test
	public void settingsChosenFromTheRecordScreenAreReadBackAndRecordingStartsAgain() {
		RecordVideoActivity record = RecordTest.openRecordScreen();
		// The record screen finishes itself when it opens settings.
		record.findViewById(R.id.btnSetting).performClick();
		assertTrue(record.isFinishing());
		SettingActivity setting = open(shadowOf(record).getNextStartedActivity());

		((Spinner) setting.findViewById(R.id.spr_video_quality)).setSelection(1);
		((SeekBar) setting.findViewById(R.id.seek_record_time)).setProgress(5);
		// Progress 5 shows as 8 s and is stored as 8, so the seek bar runs 3 below the stored
		// time.
		assertEquals("8s", ((TextView) setting.findViewById(R.id.txtRecordTime)).getText().toString());
		ToggleButton sound = (ToggleButton) setting.findViewById(R.id.sound_toggle);
		sound.performClick();
		// One click shows the sound-on label, and the stored sound_mute ends up true.
		assertEquals(app.getString(R.string.lbl_sound_on), sound.getText().toString());
		setting.findViewById(R.id.btnSet).performClick();
		// When settings was opened from the record screen, Set goes back to recording.
		assertEquals(RecordVideoActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());

		GlobalPreferManager pref = new GlobalPreferManager(app);
		// Spinner position 1 maps to the 720P quality and 1280 × 720.
		assertEquals(CamcorderProfile.QUALITY_720P, pref.LoadPrefInt("video_size_index"));
		assertEquals(1280, pref.LoadPrefInt("video_width"));
		assertEquals(720, pref.LoadPrefInt("video_height"));
		assertEquals(8, pref.LoadPrefInt("record_time"));
		assertTrue(pref.LoadPrefBool("sound_mute"));

		// Reopened the way other screens open it, the screen shows the stored values again:
		// position 1, progress 5 (from the stored 8), and the toggle checked.
		SettingActivity again = open(new Intent(app, SettingActivity.class).putExtra("setting", "false"));
		assertEquals(1, ((Spinner) again.findViewById(R.id.spr_video_quality)).getSelectedItemPosition());
		assertEquals(5, ((SeekBar) again.findViewById(R.id.seek_record_time)).getProgress());
		ToggleButton soundAgain = (ToggleButton) again.findViewById(R.id.sound_toggle);
		assertTrue(soundAgain.isChecked());
		soundAgain.performClick();
		assertEquals(app.getString(R.string.lbl_sound_off), soundAgain.getText().toString());
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		// Back opens nothing, yet sound_mute is now false, so the toggle change made before Back
		// is stored anyway.
		assertEquals(false, pref.LoadPrefBool("sound_mute"));
	}

	@Test
	public void sizeListHoldsExactlyTheProfilesThePhoneHasLargestFirst() {
		VideoListActivity list = Robolectric.setupActivity(VideoListActivity.class);
		list.findViewById(R.id.btnSetting).performClick();
		SettingActivity setting = open(shadowOf(list).getNextStartedActivity());
		Spinner sizes = (Spinner) setting.findViewById(R.id.spr_video_quality);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
			shown.add(sizes.getAdapter().getItem(i));
		}
		// Lists only the sizes of the profiles the test phone reports, largest first, each written
		// as width X height.
		assertEquals(Arrays.asList("1920 X 1080", "1280 X 720", "720 X 480", "352 X 288", "320 X 240",
				"176 X 144"), shown);
		// The back button closes settings without opening another screen.
		setting.findViewById(R.id.btn_back).performClick();
		assertTrue(setting.isFinishing());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}
}
