/*
 * Lets the user pick one still frame of the clip whose path arrives in the "mPath" extra, then
 * hands it on. onCreate opens a MediaMetadataRetriever on that path and sizes the SeekBar to the
 * clip's duration in milliseconds. Each progress change calls showFrame, which stores the raw
 * frame in the frame field and displays a rotated copy. Both forward buttons call saveFrame, which
 * writes that stored field, so the saved JPEG is whichever frame was last shown.
 */
package com.telveno.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GoogleAnalyticsApp;
import com.telveno.video.utlities.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The user picks the still frame of the clip at "mPath" with a SeekBar over its duration. The
 * frame is saved as the video stores it (not turned); the next screens turn it by
 * "video_rotation" themselves.
 */
public class ImageActivity extends Activity {

	String mPath;
	GlobalPreferManager pref;
	MediaMetadataRetriever retriever;
	SeekBar seek_frame;
	ImageView img_frame;
	/**
	 * Last frame fetched by showFrame, unrotated. saveFrame writes exactly this bitmap, so
	 * showFrame must run before either forward button is pressed, which onCreate ensures with
	 * showFrame(0).
	 */
	Bitmap frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);

		Tracker t = ((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_choose_frame));
		t.send(new HitBuilders.AppViewBuilder().build());

		pref = new GlobalPreferManager(this);
		// The screen needs the "mPath" extra; without extras getExtras() returns null and this
		// line fails.
		mPath = getIntent().getExtras().getString("mPath");
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(mPath);

		img_frame = (ImageView) findViewById(R.id.img_frame);
		seek_frame = (SeekBar) findViewById(R.id.seek_frame);
		// METADATA_KEY_DURATION is a millisecond string, so the bar runs from 0 to the duration in
		// ms. For example, a six-second clip gives max 6000, and progress 3000 means the frame at
		// 3 s.
		seek_frame.setMax(Integer.parseInt(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
		seek_frame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showFrame(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Shows the first frame at once and fills the frame field before any button can save it.
		showFrame(0);

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_add_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the current frame first; AddImageActivity receives only the file path.
				startActivity(new Intent(ImageActivity.this, AddImageActivity.class)
						.putExtra("Imagepath", saveFrame()));
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag travels as the String "true", not a boolean extra, so the receiver must
				// read it with getStringExtra.
				startActivity(new Intent(ImageActivity.this, EditActivity.class)
						.putExtra("Imagepath", saveFrame())
						.putExtra("bool", "true")
						.putExtra("Videopath", mPath));
			}
		});
	}

	/** Shows the frame at the given millisecond, turned upright for the eye only. */
	void showFrame(int millis) {
		// The retriever takes microseconds, so progress in ms is multiplied by 1000L. The long
		// literal keeps the product in long arithmetic, e.g. 3000 ms becomes 3,000,000 µs.
		// OPTION_CLOSEST asks for the frame nearest that time, not only a key frame.
		frame = retriever.getFrameAtTime(millis * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
		Matrix matrix = new Matrix();
		// An unset "video_rotation" reads as 0, so the shown frame is then not turned.
		matrix.postRotate(pref.LoadPrefInt("video_rotation"));
		// filter=true smooths the rotated copy. For 90 or 270 degrees the copy's sides swap, e.g.
		// a 1280x720 frame is shown as 720x1280.
		img_frame.setImageBitmap(Bitmap.createBitmap(frame, 0, 0, frame.getWidth(),
				frame.getHeight(), matrix, true));
	}

	/** Writes the shown frame as a JPEG into videokit/Videokit and returns its path. */
	String saveFrame() {
		File folder = new File(Environment.getExternalStorageDirectory(), "videokit/Videokit");
		folder.mkdirs();
		// Fixed name: each save overwrites the previous frame.jpg.
		File file = new File(folder, "frame.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting.
			frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			LogUtils.i("frame not saved: " + e);
		}
		// The path is returned whether or not the write succeeded; a failure is only logged.
		return file.getAbsolutePath();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen becoming visible; onStop reports the matching stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
