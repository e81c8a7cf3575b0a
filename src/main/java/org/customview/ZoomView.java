package org.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The type of RecordVideoActivity's unused zoom view field.
 */
public class ZoomView extends View {

	public ZoomView(Context context) {
		super(context);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
