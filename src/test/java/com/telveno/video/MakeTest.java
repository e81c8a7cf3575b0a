/*
 * Takes a freshly recorded clip through the frame chooser into the edit screen, paints a mask on
 * EditView, and makes a filtered video from it. openEditScreen chains RecordTest.recordClip
 * through ImageActivity into EditActivity. make opens the filter dialog, picks one filter and
 * polls until the transcoder posts a notification. Results are checked in the MyLivingPhoto
 * folder: mask.png, the Output and CompletedVideo folders, and the video's size and streams as
 * reported by Ffmpeg.
 */
package com.telveno.video;

import static com.telveno.video.Touch.picture;
import static com.telveno.video.Touch.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telveno.video.utlities.GlobalPreferManager;

import host.Ffmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.customview.EditView;

@RunWith(RobolectricTestRunner.class)
public class MakeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Folder on external storage where mask.png, Output and CompletedVideo are looked for.
	 */
	private final File root = new File(Environment.getExternalStorageDirectory(), "MyLivingPhoto");

	/** The edit screen as "Next" of the frame chooser opens it on a freshly recorded clip. */
	static EditActivity openEditScreen() {
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, RecordTest.recordClip()).setup().get();
		// Clicking "Next" queues the edit screen's intent, and the edit screen is built from that
		// intent so it receives the chooser's extras.
		image.findViewById(R.id.btn_next).performClick();
		return Robolectric.buildActivity(EditActivity.class, shadowOf(image).getNextStartedActivity()).setup().get();
	}

	/** Picks the filter behind the given layout and waits for the transcoder's notification. */
	static String make(EditActivity edit, int filter) throws InterruptedException {
		NotificationManager manager = (NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears old notifications so the loop below waits for the one this run posts, and so
		// index 0 is that notification.
		manager.cancelAll();
		edit.findViewById(R.id.btn_create_video).performClick();
		ShadowDialog.getLatestDialog().findViewById(filter).performClick();
		// Polls up to 600 times, each time sleeping 100 ms of real time and moving the main looper
		// 100 ms. The background work therefore gets about 60 s before get(0) fails on an empty
		// list.
		for (int wait = 0; wait < 600 && shadowOf(manager).getAllNotifications().isEmpty(); wait++) {
			Thread.sleep(100);
			Touch.idle(100);
		}
		// The notification's body text tells whether video creation completed or stopped.
		return shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text");
	}

	@Test
	public void paintedFilteredFrameIsMadeIntoAVideo() throws Exception {
		EditActivity edit = openEditScreen();
		SurfaceView surface = (SurfaceView) edit.findViewById(R.id.sur_play_video);
		// The player starts only after the surface's callbacks hear that the surface was created.
		Touch.createSurface(surface);
		Touch.idle(100);
		assertTrue(edit.mPlayer.isPlaying());

		SeekBar brush = (SeekBar) edit.findViewById(R.id.seek_brush_size);
		brush.setProgress(30);
		// The brush size is stored when tracking stops, so the listener is called after
		// setProgress.
		shadowOf(brush).getOnSeekBarChangeListener().onStopTrackingTouch(brush);
		assertEquals(30, new GlobalPreferManager(app).LoadPrefInt("brush_size"));

		EditView paint = (EditView) edit.findViewById(R.id.img_edit);
		// Before any painting, the view shows nothing at (100, 100).
		assertEquals(0, picture(paint).getPixel(100, 100));
		stroke(paint, 20, 100, 200, 100);
		assertEquals(0xFF, Color.alpha(picture(paint).getPixel(100, 100)));
		// 30 px below the stroke the mask is still clear, so the brush does not reach that far.
		assertEquals(0, paint.getMaskedBitmap().getPixel(100, 130));
		edit.findViewById(R.id.btn_refresh).performClick();
		// Refresh clears the mask at the painted point.
		assertEquals(0, paint.getMaskedBitmap().getPixel(100, 100));

		((RadioButton) edit.findViewById(R.id.rd_zoom)).setChecked(true);
		// In zoom mode a stroke leaves no opaque pixel in the mask, so drawn returns null.
		stroke(paint, 100, 300, 150, 300);
		assertNull(Touch.drawn(paint.getMaskedBitmap()));
		((RadioButton) edit.findViewById(R.id.rd_edit)).setChecked(true);
		// A tap in edit mode at (200, 300). Afterwards the mask is white at (150, 300), where the
		// zoom-mode stroke ended, and clear at the tap point itself.
		stroke(paint, 200, 300, 200, 300);
		Bitmap mask = paint.getMaskedBitmap();
		assertEquals(Color.WHITE, mask.getPixel(150, 300));
		assertEquals(0, mask.getPixel(200, 300));

		edit.findViewById(R.id.btn_create_video).performClick();
		SelectFilterDialog filters = (SelectFilterDialog) ShadowDialog.getLatestDialog();
		// All five filter previews in the dialog must hold an image before any filter is picked.
		for (int id : new int[] { R.id.StretchImageView_Width01, R.id.StretchImageView_Width02,
				R.id.StretchImageView_Width03, R.id.StretchImageView_Width04, R.id.StretchImageView_Width05 }) {
			assertNotNull(((ImageView) filters.findViewById(id)).getDrawable());
		}
		filters.findViewById(R.id.btnCancel).performClick();
		// Cancel closes the dialog and writes no mask.png, so nothing is made.
		Touch.idle(1000);
		assertFalse(filters.isShowing());
		assertFalse(new File(root, "mask.png").exists());

		assertEquals("Video Creation Completed", make(edit, R.id.layout_filter_gray));
		Bitmap png = BitmapFactory.decodeFile(new File(root, "mask.png").getPath());
		assertEquals(720, png.getWidth());
		assertEquals(0, Color.alpha(png.getPixel(0, 0)));
		// Maps the view point (150, 300) to mask.png pixels by scaling. For example, with a
		// 360-px-wide view and the 720-px mask, x 150 becomes 300.
		int still = png.getPixel(png.getWidth() * 150 / paint.getWidth(), png.getHeight() * 300 / paint.getHeight());
		assertEquals(0xFF, Color.alpha(still));
		// Red within 2 of blue shows that the gray filter was applied to the kept area.
		assertEquals(Color.red(still), Color.blue(still), 2);

		File[] made = new File(root, "Output").listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, made.length);
		Map<String, String> video = Ffmpeg.probe(made[0].getPath());
		assertEquals("720", video.get("width"));
		assertEquals("1280", video.get("height"));
		// ffprobe prints the index of each audio stream, so empty output means the video has no
		// sound.
		assertEquals("", Ffmpeg.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
				"stream=index", "-of", "csv=p=0", made[0].getPath()).trim());
		// The made video is also copied to CompletedVideo under the same name.
		assertTrue(new File(root, "CompletedVideo/" + made[0].getName()).exists());
		Intent list = shadowOf(edit).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void clipWithASpaceInItsPathPlaysOnTheSurfaceMadeDuringItsCopy() throws Exception {
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, RecordTest.recordClip()).setup().get();
		image.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(image).getNextStartedActivity();
		File spaced = new File(Environment.getExternalStorageDirectory(), "My Clips/clip one.mp4");
		spaced.getParentFile().mkdirs();
		// Copies the recorded clip to a path with a space in both the folder name and the file
		// name.
		Files.copy(new File(next.getStringExtra("Videopath")).toPath(), spaced.toPath());
		ActivityController<EditActivity> screen = Robolectric.buildActivity(EditActivity.class,
				next.putExtra("Videopath", spaced.getPath())).create();
		EditActivity edit = screen.get();
		// the surface comes up while the clip is still being copied
		Touch.createSurface((SurfaceView) edit.findViewById(R.id.sur_play_video));
		screen.start().resume().visible();
		// Waits up to 100 rounds of 50 ms real time plus 50 ms looper time for the player to
		// exist.
		for (int wait = 0; wait < 100 && edit.mPlayer == null; wait++) {
			Thread.sleep(50);
			Touch.idle(50);
		}
		Touch.idle(100);
		// The screen plays from a fixed copy under MyLiveVideo rather than from the spaced path.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MyLiveVideo/Video.mp4").getPath(),
				edit.VideoPath);
		assertTrue(edit.mPlayer.isPlaying());
	}

	@Test
	public void failedTranscodingSaysStoppedAndKeepsNothing() throws Exception {
		EditActivity edit = openEditScreen();
		// Deleting the source clip makes the transcoding fail.
		new File(edit.VideoPath).delete();
		stroke(edit.findViewById(R.id.img_edit), 20, 100, 200, 100);

		assertEquals("Video Creation Stopped", make(edit, R.id.layout_filter_none));
		// Output still exists but holds no file, and CompletedVideo is never created.
		assertEquals(0, new File(root, "Output").list().length);
		assertFalse(new File(root, "CompletedVideo").exists());
		// After the failure the screen stays put and opens no list.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}
}
