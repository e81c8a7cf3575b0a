/*
 * SurfaceView that shows a given Camera's preview. It registers for its own surface callbacks and
 * starts the preview, turned 90 degrees, when the surface appears. It restarts the preview on size
 * changes and stops it when the surface goes; failures are logged, not thrown.
 */
package org.customview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telveno.video.utlities.LogUtils;

/**
 * Shows the camera's preview, turned for portrait, while its surface lives.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			// Turns the landscape sensor image for a portrait screen; it affects only the preview
			// display, not recorded frames.
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtils.d("CameraPreview", "preview not started: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A change can arrive without a surface; then there is nothing to attach.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before the display surface is set again, then restarted on
			// the new one.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtils.d("CameraPreview", "preview not restarted: " + e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// the camera was released with the screen
		}
	}
}
