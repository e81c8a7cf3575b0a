/*
 * Shows the image named by the "Imagepath" extra, rotated by the stored "video_rotation"
 * preference. It lets the user lay a title overlay on it and then flattens the preview frame back
 * into that same file before opening EditActivity. The overlay is handed over through the static
 * TextEffectsActivity.title_image, which onResume consumes and clears. A save that fails keeps the
 * user here. A save that succeeds broadcasts a media scan of MyLivingPhoto/TempVideo/temp.mp4 and
 * passes the image path, that video path and "bool" as "false" to EditActivity.
 */
package com.telveno.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.multitouch.MultiTouchView;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GoogleAnalyticsApp;

import java.io.File;
import java.io.FileOutputStream;

public class AddImageActivity extends Activity {
	FrameLayout preview;
	ImageView image_view;

	GlobalPreferManager pref;
	/**
	 * Assigned in onCreate and used by onResume to place each new overlay.
	 */
	public static MultiTouchView mtv;
	String mFilePath;
	Bundle extra;

	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_text);
		pref = new GlobalPreferManager(this);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_addtext));
		t.send(new HitBuilders.AppViewBuilder().build());

		extra = getIntent().getExtras();
		// The launching intent must carry extras with an Imagepath string, and the file must
		// decode: a null bitmap from decodeFile fails at getWidth below.
		mFilePath = extra.getString("Imagepath");

		mtv = (MultiTouchView) findViewById(R.id.canvas_view);
		mtv.setDrawingCacheEnabled(true);
		preview = (FrameLayout) findViewById(R.id.preview);
		// The drawing cache must be on here because save() captures the frame through
		// getDrawingCache().
		preview.setDrawingCacheEnabled(true);
		image_view = (ImageView) findViewById(R.id.image_view);
		Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
		Matrix matrix = new Matrix();

		// The stored degrees rotate the decoded bitmap. For example, a 90 stored after recording
		// turns a 1280x720 frame into a 720x1280 one, and the filter flag on createBitmap smooths
		// it.
		matrix.postRotate(pref.LoadPrefInt("video_rotation"));
		Bitmap rotated_bitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		image_view.setImageBitmap(rotated_bitmap);
		findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.btn_add_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i_text_effects = new Intent(
								AddImageActivity.this,
								TextEffectsActivity.class);
						startActivity(i_text_effects);
					}
				});

		findViewById(R.id.btn_save_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the write fails, save() has already shown its toast, so returning
						// here keeps the image and overlay on screen.
						if (!save()) {
							return;
						}
						// This matches the path RecordVideoActivity records to, so EditActivity
						// gets the clip captured just before.
						String video_path = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "MyLivingPhoto"
								+ File.separator
								+ "TempVideo"
								+ File.separator + "temp.mp4";
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.fromFile(new File(video_path))));
						startActivity(new Intent(AddImageActivity.this,
								EditActivity.class)
								.putExtra("Imagepath", mFilePath)
								.putExtra("bool", "false")
								.putExtra("Videopath", video_path));
						finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title image comes back from TextEffectsActivity through a static field, so it is
		// read when this screen returns to the front.
		if (TextEffectsActivity.title_image != null) {
			mtv.setVisibility(View.VISIBLE);
			mtv.setPinchWidget(TextEffectsActivity.title_image, 3);
			// Clearing the field after use stops a later resume from adding the same overlay a
			// second time.
			TextEffectsActivity.title_image = null;
		}
	}

	/**
	 * Returns true only when the file was written; the success toast and the media-scan broadcast
	 * both run before that return.
	 */
	public boolean save() {
		try {
			// Writes a JPEG at quality 100 over the original file. A failure is printed and
			// keeps the caller on this screen.
			Bitmap image = Bitmap.createBitmap(preview.getDrawingCache());
			// Opening the stream truncates the file at mFilePath, so the captured frame replaces
			// the image that was shown.
			FileOutputStream out = new FileOutputStream(mFilePath);
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Toast.makeText(getApplicationContext(), "Image Saved",
					Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(mFilePath))));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image not saved",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The start and stop reports are paired through onStart and onStop so the analytics
		// session follows the screen's visible time.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
