/*
 * Robolectric walk through the frame and title screens. The first test records a clip, moves
 * ImageActivity's seek bar and follows Next into EditActivity. It checks that the saved JPEG keeps
 * the clip's 1280 width while the edit thumbnail is turned to 720x1280. The second goes through
 * Add Text and TextEffectsActivity's toast, font grid, colour pickers and gravity buttons, then
 * back to AddImageActivity. There the title widget is dragged and pinched, and the saved frame is
 * checked for the title's colour. Touch helpers drive the gestures and read where the widget was
 * drawn.
 */
package com.telveno.video;

import static com.telveno.video.Touch.drawn;
import static com.telveno.video.Touch.picture;
import static com.telveno.video.Touch.pinch;
import static com.telveno.video.Touch.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telveno.video.multitouch.MultiTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameAndTitleTest {

	private static Bitmap shown(ImageView view) {
		// Fails with a ClassCastException if the view's drawable is not a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void frameChosenOnTheSeekBarOpensTheEditScreenTurned() {
		Intent chooser = RecordTest.recordClip();
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, chooser).setup().get();
		SeekBar seek = (SeekBar) image.findViewById(R.id.seek_frame);
		// Duration in ms with 100 ms of slack; the recorded clip is about six seconds long.
		assertEquals(6000, seek.getMax(), 100);
		ImageView frame = (ImageView) image.findViewById(R.id.img_frame);
		Bitmap first = shown(frame);
		seek.setProgress(3000);
		// Moving to 3000 ms must show a different frame, which proves the listener fetches a new
		// one.
		assertFalse(first.sameAs(shown(frame)));

		image.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(image).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("bool"));
		assertEquals(chooser.getStringExtra("mPath"), next.getStringExtra("Videopath"));
		File saved = new File(next.getStringExtra("Imagepath"));
		// The JPEG lands in the Videokit folder that saveFrame writes to.
		assertEquals("Videokit", saved.getParentFile().getName());
		// A width of 1280 shows the file is saved unturned, although the shown copy is turned.
		assertEquals(1280, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		Robolectric.buildActivity(EditActivity.class, next).setup();
		// EditActivity turns the saved frame itself, giving 720 wide by 1280 high.
		assertEquals(720, EditActivity.thumbnail.getWidth());
		assertEquals(1280, EditActivity.thumbnail.getHeight());
	}

	private static List<SeekBar> sliders(View view, List<SeekBar> found) {
		// Depth-first, so the SeekBars are collected in layout order and list indices follow the
		// dialog's slider order.
		if (view instanceof SeekBar) {
			found.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sliders(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Opens a colour picker with the button, moves its sliders to argb and presses a button. */
	private static void pickColour(TextEffectsActivity text, int button, int which, int... argb) {
		text.findViewById(button).performClick();
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = sliders(dialog.getWindow().getDecorView(), new ArrayList<SeekBar>());
		// Only as many sliders as values given are moved; with no values, every slider keeps its
		// current position.
		for (int i = 0; i < argb.length; i++) {
			bars.get(i).setProgress(argb[i]);
		}
		// which is a DialogInterface button constant, so the same helper can confirm or cancel.
		dialog.getButton(which).performClick();
		// Lets posted work run before the caller reads the result.
		Touch.idle(0);
	}

	@Test
	public void titleIsStyledPlacedAndSavedOverTheFrame() {
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, RecordTest.recordClip()).setup().get();
		image.findViewById(R.id.btn_add_text).performClick();
		ActivityController<AddImageActivity> controller = Robolectric.buildActivity(AddImageActivity.class,
				shadowOf(image).getNextStartedActivity()).setup();
		AddImageActivity add = controller.get();
		ImageView frame = (ImageView) add.findViewById(R.id.image_view);
		assertEquals(720, shown(frame).getWidth());
		assertEquals(1280, shown(frame).getHeight());
		// The frame view fills the preview area's height.
		assertEquals(add.findViewById(R.id.preview).getHeight(), frame.getHeight());

		add.findViewById(R.id.btn_add_text).performClick();
		TextEffectsActivity text = Robolectric.buildActivity(TextEffectsActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		text.findViewById(R.id.btn_text_save).performClick();
		// Saving with empty text must show this toast, leading space included, and keep the screen
		// open.
		assertEquals(" Please Enter the text", ShadowToast.getTextOfLatestToast());
		assertFalse(text.isFinishing());

		EditText edt = (EditText) text.findViewById(R.id.edt_text);
		edt.setText("Hello");
		Typeface before = edt.getTypeface();
		text.findViewById(R.id.btn_font).performClick();
		GridView fonts = (GridView) text.findViewById(R.id.gv_text);
		assertTrue(fonts.isShown());
		// The grid offers 19 fonts; picking item 14 must replace the typeface object.
		assertEquals(19, fonts.getAdapter().getCount());
		fonts.performItemClick(null, 14, 14);
		assertTrue(edt.getTypeface() != before);

		// Slider values 255, 255, 0, 0 give opaque red.
		pickColour(text, R.id.btn_text_color, DialogInterface.BUTTON_POSITIVE, 255, 255, 0, 0);
		assertEquals(Color.RED, edt.getCurrentTextColor());
		pickColour(text, R.id.btn_text_bg_color, DialogInterface.BUTTON_NEGATIVE);
		pickColour(text, R.id.btn_text_bg_color, DialogInterface.BUTTON_POSITIVE);
		// Confirming the background picker with no slider moved sets 0xFF003BFF.
		assertEquals(0xFF003BFF, ((android.graphics.drawable.ColorDrawable) edt.getBackground()).getColor());
		pickColour(text, R.id.btn_text_color, DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the text picker sets white even though red was chosen before, so red is
		// picked again on the next line.
		assertEquals(Color.WHITE, edt.getCurrentTextColor());
		pickColour(text, R.id.btn_text_color, DialogInterface.BUTTON_POSITIVE, 255, 255, 0, 0);

		int[] ids = { R.id.btn_text_gravity_left, R.id.btn_text_gravity_center, R.id.btn_text_gravity_right };
		// Each button sets the next gravity and hands over to the next button: left gives CENTER,
		// center gives RIGHT, and right gives LEFT.
		int[] gravities = { Gravity.CENTER, Gravity.RIGHT, Gravity.LEFT };
		for (int i = 0; i < 3; i++) {
			text.findViewById(ids[i]).performClick();
			// Only the horizontal bits are compared, since the vertical gravity is not under test.
			assertEquals(gravities[i] & Gravity.HORIZONTAL_GRAVITY_MASK, edt.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
			assertTrue(text.findViewById(ids[(i + 1) % 3]).isShown());
			assertFalse(text.findViewById(ids[i]).isShown());
		}

		text.findViewById(R.id.btn_text_save).performClick();
		assertTrue(text.isFinishing());
		Bitmap title = TextEffectsActivity.title_image;
		// The title's corner carries the background colour, and at least one pixel the red text.
		assertEquals(0xFF003BFF, title.getPixel(0, 0));
		assertTrue(hasColour(title, Color.RED));

		// The add screen is paused and resumed as on return from the text screen, then pending
		// work is run so the widget is shown.
		controller.pause().resume();
		Touch.idle(50);
		MultiTouchView widget = (MultiTouchView) add.findViewById(R.id.canvas_view);
		assertTrue(widget.isShown());
		Rect placed = drawn(picture(widget));
		// The title starts centred horizontally at scale 1, so its drawn width equals the title's
		// width.
		assertEquals(widget.getWidth() / 2, placed.centerX(), 1);
		assertEquals(title.getWidth(), placed.width(), 1);
		// A one-finger drag by (-40, +100) must move the drawn box by the same amount.
		stroke(widget, placed.centerX(), placed.centerY(), placed.centerX() - 40, placed.centerY() + 100);
		Rect dragged = drawn(picture(widget));
		assertEquals(placed.left - 40, dragged.left, 1);
		assertEquals(placed.top + 100, dragged.top, 1);
		pinch(widget, dragged.centerX(), dragged.centerY(), 50, 500);
		// The pinch-scale is clamped, here ending at three times the title width; the next pinch
		// ends at a third.
		assertEquals(3 * title.getWidth(), drawn(picture(widget)).width(), 2);
		pinch(widget, dragged.centerX(), dragged.centerY(), 500, 5);
		Rect small = drawn(picture(widget));
		assertEquals(title.getWidth() / 3f, small.width(), 2);

		// Saving leads to EditActivity with bool "false", unlike the frame screen's "true".
		add.findViewById(R.id.btn_save_text).performClick();
		Intent edit = shadowOf(add).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("false", edit.getStringExtra("bool"));
		Bitmap saved = BitmapFactory.decodeFile(edit.getStringExtra("Imagepath"));
		// The saved picture keeps the frame view's width, so the widget's view coordinates can be
		// sampled directly.
		assertEquals(frame.getWidth(), saved.getWidth());
		// Sampled just inside the shrunken title's top edge: strong blue and little red show the
		// title's background was drawn where the widget was left.
		int inTitle = saved.getPixel(small.centerX(), small.top + 2);
		assertTrue(Color.blue(inTitle) > 200 && Color.red(inTitle) < 60);
	}

	/**
	 * Linear scan for an exact ARGB match that returns at the first hit.
	 */
	private static boolean hasColour(Bitmap bitmap, int colour) {
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}
}
