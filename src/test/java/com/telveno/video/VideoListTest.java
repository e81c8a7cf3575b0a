/*
 * Checks the video list screen against real clips made on disk with ffmpeg. madeVideos writes
 * short clips into Output one minute apart and sends each to the media scanner, and openList
 * reaches the list from the home screen. The tests then read rows through the unwrapped adapter
 * and press row buttons. waitForPage polls until the list's offset moves past a given value.
 * Paging, empty text, playing, sharing, deleting, re-editing a made video and the live wallpaper
 * are each checked from what the screens start or change.
 */
package com.telveno.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import host.Ffmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

	/**
	 * The shared folder every test fills and the list reads; openList checks the same path again.
	 */
	private final File output = new File(Environment.getExternalStorageDirectory(), "MyLivingPhoto/Output");

	/** Puts count short clips into Output, video_0 the oldest, and files them with the scanner. */
	private List<File> madeVideos(int count) {
		// Output may not exist yet on a fresh storage root.
		output.mkdirs();
		List<File> videos = new ArrayList<File>();
		for (int i = 0; i < count; i++) {
			File video = new File(output, "video_" + i + ".mp4");
			// Each clip is a half-second 176x144 test picture, so making a dozen stays quick.
			Ffmpeg.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=176x144:duration=0.5",
					"-c:v", "mpeg4", video.getPath());
			// Sets each clip one minute later than the one before, for example video_0 at
			// 1_700_000_000_000 and video_11 at 1_700_000_660_000. The scanner files this as the
			// date taken, so a higher index sorts as newer.
			video.setLastModified(1_700_000_000_000L + i * 60_000L);
			// The clips reach the list only through the media store, so each file is announced to
			// the scanner.
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(video)));
			videos.add(video);
		}
		Touch.idle(0);
		return videos;
	}

	/** Opens the list from the home screen and waits for its first page, when it loads one. */
	private static VideoListActivity openList() throws InterruptedException {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.btn_main_videos).performClick();
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// With no Output folder, no page wait is done.
		if (new File(Environment.getExternalStorageDirectory(),
				"MyLivingPhoto/Output").exists()) {
			waitForPage(list, 0);
		}
		return list;
	}

	private static void waitForPage(VideoListActivity list, int offset) throws InterruptedException {
		// Polls for at most 100 rounds of 50 ms, about 5 s. It stops as soon as the offset differs
		// from the given value or the list is hidden, as on the empty screen.
		for (int wait = 0; wait < 100 && list.offset == offset && list.lv.isShown(); wait++) {
			Thread.sleep(50);
			Touch.idle(50);
		}
	}

	private static ListAdapter rows(VideoListActivity list) {
		ListAdapter adapter = list.lv.getRefreshableView().getAdapter();
		// Header and footer views wrap the list's own adapter, so positions here count only video
		// rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(VideoListActivity list, int position) {
		// A null convert view builds a fresh row for the position, whether or not it is on screen.
		return rows(list).getView(position, null, list.lv.getRefreshableView());
	}

	@Test
	public void noVideosShowsTheEmptyText() throws Exception {
		// The first open runs before Output is made, and the second runs with Output present but
		// empty; both must show the empty text.
		assertTrue(openList().txtNoVideo.isShown());
		output.mkdirs();
		VideoListActivity list = openList();
		assertTrue(list.txtNoVideo.isShown());
		assertFalse(list.lv.isShown());
	}

	@Test
	public void listShowsTenNewestFirstAndPullingAfterADeleteAddsTheRest() throws Exception {
		madeVideos(12);
		VideoListActivity list = openList();
		assertFalse(list.txtNoVideo.isShown());
		// With 12 clips the first page holds 10, and the offset then points past them.
		assertEquals(10, rows(list).getCount());
		assertEquals(10, list.offset);
		for (int i = 0; i < 10; i++) {
			View row = row(list, i);
			// Newest first: row 0 is video_11 and row 9 is video_2.
			assertEquals("video_" + (11 - i), ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.img_thumbnail)).getDrawable());
		}
		// Deleting row 0 removes video_11 once the dialog's positive button confirms it.
		row(list, 0).findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Touch.idle(0);
		assertEquals(9, rows(list).getCount());

		// The pull-to-refresh listener is read straight from the view's field so the refresh can
		// be run without a touch gesture.
		PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(list.lv, "mOnRefreshListener");
		pull.onRefresh(list.lv);
		// the page is read off the UI thread while the list goes on laying itself out
		CountDownLatch read = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown comes only
		// after any task queued there before it. The await gives it up to 30 s.
		AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
		assertTrue(read.await(30, TimeUnit.SECONDS));
		ListView view = list.lv.getRefreshableView();
		// Moving the top edge by one pixel gives the list new bounds, so it lays itself out again.
		view.layout(view.getLeft(), view.getTop() + 1, view.getRight(), view.getBottom());
		// After the delete the offset is expected at 9; the wait ends once the next page moves it
		// on.
		waitForPage(list, 9);
		// The 9 rows left plus the 2 oldest clips make 11, with video_1 and video_0 last.
		assertEquals(11, rows(list).getCount());
		assertEquals("video_1", ((TextView) row(list, 9).findViewById(R.id.txt_title)).getText().toString());
		assertEquals("video_0", ((TextView) row(list, 10).findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void rowButtonsPlayShareAndDeleteTheirOwnVideo() throws Exception {
		List<File> videos = madeVideos(3);
		VideoListActivity list = openList();
		// Row 0 is the newest of three, video_2.
		row(list, 0).findViewById(R.id.img_thumbnail).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(videos.get(2).getPath(), play.getStringExtra("video"));
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(videos.get(2).getPath(), screen.getVideoPath());
		// The player screen sets the path and starts playing as it is set up.
		assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());

		row(list, 1).findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Touch.idle(0);
		assertTrue(videos.get(1).exists());
		// Row 1 is video_1; confirming this time removes the file itself, not just the row.
		row(list, 1).findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Touch.idle(0);
		assertFalse(videos.get(1).exists());
		assertEquals(2, rows(list).getCount());

		// After the delete, row 1 holds video_0.
		row(list, 1).findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		// The share goes through a chooser whose wrapped intent carries the send action and the
		// file URI.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		assertEquals(Uri.fromFile(videos.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void editingAMadeVideoAgainKeepsItUpright() throws Exception {
		// video_0 is a clip that was not made by the edit screen.
		madeVideos(1);
		EditActivity edit = MakeTest.openEditScreen();
		Touch.stroke(edit.findViewById(R.id.img_edit), 20, 100, 200, 100);
		assertEquals("Video Creation Completed", MakeTest.make(edit, R.id.layout_filter_gray));
		// The one file in Output not named video_ is the clip the edit screen just made.
		File first = output.listFiles((dir, name) -> !name.startsWith("video_"))[0];
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		waitForPage(list, 0);
		// The made clip is newer than video_0, so video_0 sits in row 1 and must be refused with a
		// toast and no new screen.
		row(list, 1).findViewById(R.id.btnEdit).performClick();
		assertEquals("Can't Edit the file", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		row(list, 0).findViewById(R.id.btnEdit).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		// Editing a made video opens the image screen on the file of the same name in
		// CompletedVideo, a sibling of Output, and closes the list.
		assertEquals(new File(output.getParentFile(), "CompletedVideo/" + first.getName()).getPath(),
				chooser.getStringExtra("mPath"));
		assertTrue(list.isFinishing());
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, chooser).setup().get();
		image.findViewById(R.id.btn_next).performClick();
		EditActivity again = Robolectric.buildActivity(EditActivity.class, shadowOf(image).getNextStartedActivity())
				.setup().get();
		Touch.stroke(again.findViewById(R.id.img_edit), 20, 300, 200, 300);
		assertEquals("Video Creation Completed", MakeTest.make(again, R.id.layout_filter_red));

		// The second made clip is whichever file is neither a video_ clip nor the first one.
		File second = output.listFiles((dir, name) -> !name.startsWith("video_") && !name.equals(first.getName()))[0];
		Map<String, String> video = Ffmpeg.probe(second.getPath());
		assertEquals("720", video.get("width"));
		// Width 720 and height 1280 mean the result is still portrait.
		assertEquals("1280", video.get("height"));
		// below both painted bands the picture moves as in the first video, not mirrored
		Bitmap before = Ffmpeg.frame(first.getPath(), 1_000_000), after = Ffmpeg.frame(second.getPath(), 1_000_000);
		long difference = 0;
		for (int x = 0; x < 720; x++) {
			// Sums the green difference of the 720 pixels on row 1100 of the frames at 1 s.
			difference += Math.abs(Color.green(before.getPixel(x, 1100)) - Color.green(after.getPixel(x, 1100)));
		}
		// Integer division: a sum of 14,399 gives a mean of 19 and passes, while 14,400 gives 20
		// and fails.
		assertTrue("mean difference " + difference / 720, difference / 720 < 20);
	}

	@Test
	public void wallpaperPlaysTheChosenVideoSilentlyWhileVisible() throws Exception {
		List<File> videos = madeVideos(1);
		VideoListActivity list = openList();
		// Setting the wallpaper stores the clip path under the key "path" in the default
		// preferences and opens the live wallpaper chooser.
		row(list, 0).findViewById(R.id.btnSetWallpaper).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
		assertEquals(videos.get(0).getPath(),
				PreferenceManager.getDefaultSharedPreferences(list).getString("path", null));

		VideoWallpaperService.VideoEngine engine = (VideoWallpaperService.VideoEngine) Robolectric
				.setupService(VideoWallpaperService.class).onCreateEngine();
		// The engine makes its player only when it becomes visible.
		engine.onVisibilityChanged(true);
		ShadowMediaPlayer player = shadowOf(engine.player);
		assertEquals(DataSource.toDataSource(videos.get(0).getPath()), player.getDataSource());
		assertTrue(engine.player.isPlaying());
		assertTrue(engine.player.isLooping());
		// A left volume of 0 is what makes the wallpaper silent.
		assertEquals(0f, player.getLeftVolume(), 0);
		engine.onVisibilityChanged(false);
		// Hiding the wallpaper releases the player and drops the reference.
		assertNull(engine.player);
	}
}
