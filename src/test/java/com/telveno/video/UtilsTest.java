/*
 * Checks the Utils helpers against Robolectric shadows. isOnline follows the connectivity
 * manager's active network, and isTablet follows the screen-size qualifier. stripHtml removes tags
 * and decodes entities. Crouton puts its text into a shown view of the activity's window, which
 * holdsText finds by searching the decor view tree.
 */
package com.telveno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telveno.video.utlities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void isOnlineFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi counts as online, a disconnected network does not, and no active network
		// at all does not either.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Utils.isOnline());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.isOnline());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Utils.isOnline());
	}

	/**
	 * The +large qualifier makes the test screen large, which isTablet counts as a tablet.
	 */
	@Test
	@Config(qualifiers = "+large")
	public void largeScreenIsATablet() {
		assertTrue(Utils.isTablet(app));
	}

	@Test
	public void normalScreenIsNoTablet() {
		assertFalse(Utils.isTablet(app));
	}

	@Test
	public void stripHtmlLeavesTheText() {
		// Both the bold tags and the &amp; entity are gone, leaving plain text.
		assertEquals("Hi & bye", new Utils(app).stripHtml("<b>Hi</b> &amp; bye"));
	}

	@Test
	public void croutonShowsItsText() {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		Utils.Crouton(activity, "Saved to gallery");
		// Runs the posted main-thread work so the crouton is in place before the search.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(holdsText(activity.getWindow().getDecorView(), "Saved to gallery"));
	}

	/**
	 * Depth-first search. A match must be a TextView holding exactly the text and must be shown,
	 * which requires the view and all its parents to be visible and attached.
	 */
	private static boolean holdsText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
