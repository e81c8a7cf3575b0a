package com.telveno.video;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.time.Duration;

/** What a user's fingers and eyes do in the tests. */
final class Touch {

	private Touch() {
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the phone does when the surface of the view comes up: its callbacks hear of it. */
	static void createSurface(SurfaceView view) {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	/** Sends one touch event with a finger at each (x, y) pair given. */
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A one-finger stroke from (x1, y1) to (x2, y2). */
	static void stroke(View view, float x1, float y1, float x2, float y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
	}

	/** Two fingers on a horizontal line around (cx, cy), from gap1 apart to gap2 apart. */
	static void pinch(View view, float cx, float cy, float gap1, float gap2) {
		touch(view, MotionEvent.ACTION_DOWN, cx - gap1 / 2, cy);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - gap1 / 2, cy, cx + gap1 / 2, cy);
		touch(view, MotionEvent.ACTION_MOVE, cx - gap2 / 2, cy, cx + gap2 / 2, cy);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				cx - gap2 / 2, cy, cx + gap2 / 2, cy);
		touch(view, MotionEvent.ACTION_UP, cx - gap2 / 2, cy);
	}

	/** What the view shows, drawn as it draws itself. */
	static Bitmap picture(View view) {
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	/** The bounds of the pixels that are not transparent. */
	static Rect drawn(Bitmap picture) {
		Rect bounds = null;
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				if (picture.getPixel(x, y) >>> 24 != 0) {
					if (bounds == null) {
						bounds = new Rect(x, y, x + 1, y + 1);
					}
					bounds.union(x, y, x + 1, y + 1);
				}
			}
		}
		return bounds;
	}
}
