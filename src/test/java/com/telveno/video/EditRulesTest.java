/*
 * Robolectric tests of two EditActivity rules: how each filter colours the masked still frame, and
 * how the frame size follows the saved rotation and the clip's origin. Both open the edit screen
 * through MakeTest.openEditScreen. Each case then changes static or preference state before
 * checking the result.
 */
package com.telveno.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telveno.video.utlities.GlobalPreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditRulesTest {

	@Test
	public void eachFilterColoursThePaintedPixelsAndLeavesTheRestTransparent() {
		EditActivity edit = MakeTest.openEditScreen();
		Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(128, 64, 192));
		EditActivity.thumbnail = frame;
		Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Left half transparent, right half (x 4 to 7) white, so only the right side counts as
		// painted.
		mask.eraseColor(0);
		for (int y = 0; y < 8; y++) {
			for (int x = 4; x < 8; x++) {
				mask.setPixel(x, y, Color.WHITE);
			}
		}
		// none, gray, sepia (gray with blue at 80%), invert, red
		int[][] expected = { { 128, 64, 192 }, { 87, 87, 87 }, { 87, 87, 70 }, { 127, 191, 63 }, { 128, 0, 0 } };
		for (int filter = 0; filter < expected.length; filter++) {
			// Set directly; filter index i is checked against row i of expected.
			edit.filter_type = filter;
			Bitmap still = edit.getMaskedBitmap(mask);
			// An unpainted pixel must be fully 0, alpha included.
			assertEquals(0, still.getPixel(0, 0));
			int painted = still.getPixel(still.getWidth() - 1, still.getHeight() - 1);
			assertEquals(0xFF, Color.alpha(painted));
			// A delta of 1 allows one step of rounding per channel.
			assertEquals("red of filter " + filter, expected[filter][0], Color.red(painted), 1);
			assertEquals("green of filter " + filter, expected[filter][1], Color.green(painted), 1);
			assertEquals("blue of filter " + filter, expected[filter][2], Color.blue(painted), 1);
		}
	}

	@Test
	public void frameSizeFollowsTheRotationAndWhereTheClipCameFrom() {
		EditActivity first = MakeTest.openEditScreen();
		Intent again = first.getIntent();
		GlobalPreferManager pref = new GlobalPreferManager(first);
		// slice, rotation, then the expected width and height for a 1280x720 clip
		Object[][] cases = { { false, 90, 1280, 720 }, { false, 180, 720, 1280 }, { false, 0, 1280, 720 },
				{ true, 270, 1280, 720 }, { true, 0, 720, 1280 } };
		for (Object[] c : cases) {
			VideoSliceActivity.videoslice = (Boolean) c[0];
			pref.SavePrefInt("video_rotation", (Integer) c[1]);
			// A fresh EditActivity is built for each case, so it reads the new flag and rotation
			// during setup. The first screen's intent is reused.
			EditActivity edit = Robolectric.buildActivity(EditActivity.class, again).setup().get();
			assertEquals(c[2], edit.video_width);
			assertEquals(c[3], edit.video_height);
		}
	}
}
