package org.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telveno.video.utlities.GlobalPreferManager;

/**
 * Lies over the playing video. The still frame is stretched over the whole view, as the video is,
 * and shows only where the user has painted the mask. In zoom mode touches pinch and drag the
 * picture instead; strokes are mapped back through the zoom, so they land on the same place of
 * the frame.
 */
public class EditView extends View {

	private Bitmap frame;
	private Bitmap mask;
	private Canvas maskCanvas;
	private final Paint brush = new Paint();
	private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix zoom = new Matrix();
	private final Matrix inverse = new Matrix();
	private boolean zoomEnable;
	private final FingerTracker fingers = new FingerTracker();
	private float lastX, lastY;
	private boolean stroking;

	public EditView(Context context) {
		super(context);
		init();
	}

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		brush.setColor(Color.WHITE);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStrokeJoin(Paint.Join.ROUND);
		framePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		refreshBrushSize();
	}

	public void setBitmap(Bitmap bitmap) {
		frame = bitmap;
		invalidate();
	}

	/** Reads the saved brush size again; 0 (unset) means 50. */
	public void refreshBrushSize() {
		int size = new GlobalPreferManager(getContext()).LoadPrefInt("brush_size");
		brush.setStrokeWidth(size == 0 ? 50 : size);
	}

	/** Ends the current stroke, so the next touch starts a new one. */
	public void refreshPath() {
		stroking = false;
	}

	public void setZoomEnable(boolean enable) {
		zoomEnable = enable;
	}

	public void clear() {
		if (mask != null) {
			mask.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	/** The painted mask, view-sized: painted pixels opaque, the rest 0. */
	public Bitmap getMaskedBitmap() {
		return mask.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			maskCanvas = new Canvas(mask);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame == null || mask == null) {
			return;
		}
		int layer = canvas.saveLayer(null, null);
		canvas.concat(zoom);
		canvas.drawBitmap(mask, 0, 0, null);
		canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), framePaint);
		canvas.restoreToCount(layer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoomEnable) {
			zoomTouch(event);
		} else if (mask != null) {
			paintTouch(event);
		}
		invalidate();
		return true;
	}

	private void paintTouch(MotionEvent event) {
		float[] point = { event.getX(), event.getY() };
		zoom.invert(inverse);
		inverse.mapPoints(point);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stroking = true;
			maskCanvas.drawPoint(point[0], point[1], brush);
			break;
		case MotionEvent.ACTION_MOVE:
			if (stroking) {
				maskCanvas.drawLine(lastX, lastY, point[0], point[1], brush);
			}
			stroking = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			refreshPath();
			break;
		}
		lastX = point[0];
		lastY = point[1];
	}

	private void zoomTouch(MotionEvent event) {
		if (fingers.onTouch(event)) {
			zoom.postTranslate(fingers.dx, fingers.dy);
			zoom.postScale(fingers.scale, fingers.scale, fingers.x, fingers.y);
		}
	}
}
