package com.telveno.video.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.customview.FingerTracker;

/**
 * Shows one bitmap as a widget, first in the middle of the view. One finger drags it and two
 * fingers pinch-scale it, between one n-th and n times its size. It is drawn in onDraw, so the
 * parent's drawing cache holds it.
 */
public class MultiTouchView extends View {

	private Bitmap widget;
	private int maxScale;
	private float centerX = Float.NaN, centerY, scale = 1f;
	private final FingerTracker fingers = new FingerTracker();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public MultiTouchView(Context context) {
		super(context);
	}

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinchWidget(Bitmap bitmap, int maxScaleFactor) {
		widget = bitmap;
		maxScale = maxScaleFactor;
		scale = 1f;
		centerX = Float.NaN;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (widget == null) {
			return;
		}
		if (Float.isNaN(centerX)) {
			centerX = getWidth() / 2f;
			centerY = getHeight() / 2f;
		}
		matrix.setTranslate(-widget.getWidth() / 2f, -widget.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(centerX, centerY);
		canvas.drawBitmap(widget, matrix, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (widget == null || Float.isNaN(centerX)) {
			return false;
		}
		if (fingers.onTouch(event)) {
			centerX += fingers.dx;
			centerY += fingers.dy;
			scale = Math.max(1f / maxScale, Math.min(maxScale, scale * fingers.scale));
			invalidate();
		}
		return true;
	}
}
