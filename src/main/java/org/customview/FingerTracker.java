package org.customview;

import android.view.MotionEvent;

/**
 * Follows one or two fingers on a view: on each move, how far their middle went and how much the
 * spread between two fingers grew. EditView's zoom and MultiTouchView's widget both move by it.
 */
public class FingerTracker {

	/** The fingers' middle now, how far it moved and the spread's growth factor (1 for one finger). */
	public float x, y, dx, dy, scale;
	private float lastDistance;

	/** Takes a touch event; returns true for a move, for which dx, dy and scale are set. */
	public boolean onTouch(MotionEvent event) {
		float lastX = x, lastY = y, distance = 0;
		x = event.getX();
		y = event.getY();
		if (event.getPointerCount() > 1) {
			x = (event.getX(0) + event.getX(1)) / 2;
			y = (event.getY(0) + event.getY(1)) / 2;
			distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_UP) {
			// the finger left behind becomes the drag's anchor
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			x = event.getX(stay);
			y = event.getY(stay);
			distance = 0;
		}
		dx = x - lastX;
		dy = y - lastY;
		scale = distance > 0 && lastDistance > 0 ? distance / lastDistance : 1f;
		lastDistance = distance;
		return action == MotionEvent.ACTION_MOVE;
	}
}
