/*
 * Lets the user paint a mask over a still picture while the video loops behind it, then bakes that
 * mask into the video with an ffmpeg overlay. The still is a decoded image or the video's first
 * frame, tinted by a chosen colour filter. onCreate reads the stored size and rotation, picks the
 * video path, builds the UI, and then either starts playback or first copies the video. The create
 * button opens the filter dialog, whose cancel listener stops playback and runs ConvertVideo.
 * ConvertVideo writes mask.png from the painted view and then calls combineImageWithVideo, which
 * hands the command to the inherited transcoding run. VideoPath, thumbnail, filter_type and the
 * computed width and height are the state these steps share.
 */
package com.telveno.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GlobalUtils;
import com.telveno.video.utlities.GoogleAnalyticsApp;
import com.telveno.video.utlities.LogUtils;

import dev.env.videotrim.main.BaseWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.customview.EditView;

/**
 * Registered as the SurfaceHolder callback so the player can be attached to the surface once it
 * exists.
 */
public class EditActivity extends BaseWizard implements SurfaceHolder.Callback {
	SurfaceHolder mHolder;
	MediaPlayer mPlayer;
	Bundle extra;
	boolean _run = true;
	public int i = 0;
	EditView img_edit;
	SelectFilterDialog dlg;
	Button btn_create_video;
	/**
	 * Filled in onCreate from the stored size, with width and height swapped or not depending on
	 * rotation and the slice flag. getMaskedBitmap uses video_height as the bitmap width and
	 * video_width as its height.
	 */
	int video_width, video_height;
	/**
	 * Count of create-button presses, kept in the "edit_video" preference; once it reaches 3 the
	 * demo button is hidden.
	 */
	int n = 0;
	SurfaceView sur_play_video;
	/**
	 * Static, so one instance's thumbnail stays visible to later instances until setValues
	 * replaces it.
	 */
	public static Bitmap thumbnail;
	/**
	 * Set from the filter dialog when it is cancelled and read by getMaskedBitmap through
	 * getColorFilteredBitmap.
	 */
	int filter_type = GlobalUtils.FILTER_NONE;
	ProgressDialog loading_dialog;
	ImageView btn_tool_box, btn_refresh;
	Handler mHandler;
	LinearLayout layout_brush_size;
	SeekBar seek_brush_size;
	TextView txtBrushSize;
	Runnable runnable;
	RadioButton rd_edit, rd_zoom;
	/**
	 * Tracks whether the surface currently exists, so playBackgroundVideo can prepare at once
	 * instead of waiting for surfaceCreated.
	 */
	boolean surfaceReady;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_edit_video);

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		Tracker t = application.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		
		t.setScreenName(getString(R.string.lbl_title_add_filter));
		t.send(new HitBuilders.AppViewBuilder().build());
		// Removes each entry directly under the videokit folder. File.delete does not remove a
		// subfolder that still has contents.
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/videokit");
		if (directory.exists()) {
			if (directory.isDirectory()) {
				String[] children = directory.list();
				for (int i = 0; i < children.length; i++) {

					LogUtils.i(directory + " children  " + children[i]);
					new File(directory, children[i]).delete();

				}
			}
		}
		copyLicenseAndDemoFilesFromAssetsToSDIfNeeded();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		img_edit = new EditView(EditActivity.this);
		pref = new GlobalPreferManager(EditActivity.this);
		// The count is incremented at each create-button press, so the demo button disappears once
		// it has been pressed three times.
		n = pref.LoadPrefInt("edit_video");
		if (n >= 3) {
			findViewById(R.id.btn_demo_record_video).setVisibility(View.GONE);
		}

		LogUtils.i(" videoslive " + VideoSliceActivity.videoslice);
		// Example: a stored size of 1280x720 at rotation 0 gives video_width 720 and video_height
		// 1280 for a sliced video, but 1280 and 720 otherwise. Rotations 90 and 270 keep the
		// stored order in both cases, and 180 swaps it in both cases.
		if (VideoSliceActivity.videoslice == true) {

			if (pref.LoadPrefInt("video_rotation") == 90
					|| pref.LoadPrefInt("video_rotation") == 270) {
				video_width = pref.LoadPrefInt("video_width");
				video_height = pref.LoadPrefInt("video_height");

			} else {
				if (pref.LoadPrefInt("video_rotation") == 180) {
					video_width = pref.LoadPrefInt("video_height");
					video_height = pref.LoadPrefInt("video_width");
				} else {
					video_width = pref.LoadPrefInt("video_height");
					video_height = pref.LoadPrefInt("video_width");
				}

			}
		} else {

			if (pref.LoadPrefInt("video_rotation") == 90
					|| pref.LoadPrefInt("video_rotation") == 270) {
				video_width = pref.LoadPrefInt("video_width");
				video_height = pref.LoadPrefInt("video_height");

			} else {
				if (pref.LoadPrefInt("video_rotation") == 180) {
					video_width = pref.LoadPrefInt("video_height");
					video_height = pref.LoadPrefInt("video_width");
				} else {
					video_width = pref.LoadPrefInt("video_width");
					video_height = pref.LoadPrefInt("video_height");
				}

			}

		}
		// Below KitKat a sliced video always uses the stored order, overriding the rotation cases
		// above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && VideoSliceActivity.videoslice == true) {
			video_width = pref.LoadPrefInt("video_width");
			video_height = pref.LoadPrefInt("video_height");
		}

		LogUtils.i(video_height + "  vh vw " + video_width);

		// The name has one-second resolution, so two saves in the same second would share an
		// output name.
		String time_stamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss",
				Locale.ENGLISH).format(new Date());
		extra = getIntent().getExtras();
		ImagePath = extra.getString("Imagepath");
		mBool = extra.getString("bool");
		// A non-empty path held by VideoListActivity takes priority over the "Videopath" extra.
		if(VideoListActivity.mVideo_path.equals(""))
		{
		VideoPath = extra.getString("Videopath");
		}else
		{
			VideoPath = VideoListActivity.mVideo_path;
		}
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
						VideoPath))));

		initUI();
		// combineImageWithVideo puts the path into a space-separated command string, so a path with
		// a space is first copied to a fixed name. CopyVideo then calls setValues and starts playback
		// itself, on the surface that may already exist by then.
		if(VideoPath.contains(" "))
		{
			sur_play_video.getHolder().addCallback(EditActivity.this);
			new CopyVideo().execute();
		}else
		{
		setValues();
		playBackgroundVideo();
		}
		
		// Computed after playback starts but before the create button can be used, so
		// combineImageWithVideo always finds it set.
		save_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "MyLivingPhoto"
				+ File.separator + "Output" + File.separator + time_stamp
				+ ".mp4";

		dlg = new SelectFilterDialog(EditActivity.this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	
	/**
	 * Picks the still to paint on from mBool. "true" rotates the decoded image by the stored
	 * rotation, and "false" decodes the file twice, so the view and the thumbnail hold separate
	 * bitmaps. "edit" takes the frame at time 0 of VideoPath if that file exists. Any other value
	 * leaves the view and the thumbnail as they were.
	 */
	public void setValues() {

		if (mBool.equals("true")) {
			Bitmap bitmap = BitmapFactory.decodeFile(ImagePath);
			Matrix matrix = new Matrix();
			matrix.postRotate(pref.LoadPrefInt("video_rotation"));
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			img_edit.setBitmap(rotated);
			thumbnail = rotated;

		} else if (mBool.equals("false")) {
			img_edit.setBitmap(BitmapFactory.decodeFile(ImagePath));
			thumbnail = BitmapFactory.decodeFile(ImagePath);
		} else if (mBool.equals("edit")) {
			if(new File(VideoPath).exists())
			{
			LogUtils.i("bool  " + VideoPath);
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(VideoPath);
			thumbnail = mediaMetadataRetriever.getFrameAtTime(0);
			try {
				mediaMetadataRetriever.release();
			} catch (Exception ex) {
			}
			img_edit.setBitmap(thumbnail);
			}
			
		}
	}

	/**
	 * Decodes bounds first, then picks a sample factor from the height and replaces it with the
	 * width ratio if the width still exceeds its limit. Example: for a 4000x1000 image with a
	 * 1000x500 limit, the height ratio is 2, which gives a width of 2000, over 1000, so the factor
	 * becomes 4.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		// RGB_565 has no alpha channel and uses two bytes per pixel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int inSampleSize = 1;

		if (height > reqHeight) {
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}
		int expectedWidth = width / inSampleSize;

		if (expectedWidth > reqWidth) {

			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);

	}

	protected void onResume() {
		super.onResume();
		try {
			// loading_dialog is null until ConvertVideo has run once; the catch absorbs that case.
			loading_dialog.dismiss();
		} catch (Exception ex) {
		}

	}

	public void initUI() {
		sur_play_video = (SurfaceView) findViewById(R.id.sur_play_video);
		img_edit = (EditView) findViewById(R.id.img_edit);
		rd_edit = (RadioButton) findViewById(R.id.rd_edit);
		rd_zoom = (RadioButton) findViewById(R.id.rd_zoom);
		btn_refresh = (ImageView) findViewById(R.id.btn_refresh);
		btn_create_video = (Button) findViewById(R.id.btn_create_video);
		btn_tool_box = (ImageView) findViewById(R.id.btnSetting);
		layout_brush_size =  (LinearLayout) findViewById(R.id.layout_brush_size);
		seek_brush_size =  (SeekBar) findViewById(R.id.seek_brush_size);
		txtBrushSize = (TextView) findViewById(R.id.txtBrushSize);
		
		// Sizes the surface to the full display in pixels, whatever the video's aspect ratio.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources()
				.getDisplayMetrics().widthPixels, getResources()
				.getDisplayMetrics().heightPixels);

		sur_play_video.setLayoutParams(params);
		// A stored brush size of 0 is treated as unset and replaced by 50.
		if (pref.LoadPrefInt("brush_size") == 0) {
			seek_brush_size.setProgress(50);
			txtBrushSize.setText("50");
		} else {
			seek_brush_size.setProgress(pref.LoadPrefInt("brush_size"));
			txtBrushSize.setText(pref.LoadPrefInt("brush_size") + "");
		}
		String videoPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "MyLivingPhoto"
				+ File.separator + "TempVideo" + File.separator + "temp.mp4";
		
		seek_brush_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The label follows the slider live, but the size is saved and applied to the view
			// only when the drag ends.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				pref.SavePrefInt("brush_size", seekBar.getProgress());
				img_edit.refreshBrushSize();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				txtBrushSize.setText(progress +"");
				
				
			}
		});

		if (new File(videoPath).exists()) {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(videoPath);
			try {
				mediaMetadataRetriever.release();
			} catch (Exception ex) {
			}
		}
		btn_tool_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between VISIBLE and INVISIBLE, so the panel keeps its layout space while
				// hidden.
				if(layout_brush_size.getVisibility()== View.VISIBLE)
				{
					layout_brush_size.setVisibility(View.INVISIBLE);
				}
				else
				{
					layout_brush_size.setVisibility(View.VISIBLE);
				}
			}
		});
		rd_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 Log.e("Check", "Check");
				img_edit.refreshPath();
				// Painting is on when edit is checked and zoom is on when zoom is checked; each
				// change first calls refreshPath on the view.
				img_edit.setZoomEnable(!isChecked);

			}
		});
		
		rd_zoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged( CompoundButton buttonView,  boolean isChecked) {
				img_edit.refreshPath();
				img_edit.setZoomEnable(isChecked);

				
			}
		});
		btn_create_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					int width = getResources().getDisplayMetrics().widthPixels;

					// The dialog signals a finished choice by being cancelled. Back and outside
					// touches are disabled below, so cancelling is left to the dialog's own code.
					// The listener is set again on each press, replacing the earlier one.
					dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							filter_type = dlg.getFilterType();
							img_edit.refreshPath();
							try {
								// Playback is stopped and released before conversion, so the
								// preview is no longer playing while the mask is built and
								// transcoded.
								if (mPlayer != null) {
									if (mPlayer.isPlaying()) {
										mPlayer.stop();
									}
									mPlayer.release();
								}
							} catch (Exception ex) {
							}
							new ConvertVideo().execute();

						}
					});

					dlg.setCancelable(false);
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dlg.getWindow().getAttributes());
					// Example: a display 1080 pixels wide gives a dialog 1026 pixels wide.
					lp.width = (int) (width * 0.95);
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dlg.getWindow().setAttributes(lp);

					pref.SavePrefInt("edit_video", ++n);

				} catch (Exception ex) {
				}
			}
		});
		
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img_edit.refreshPath();
				img_edit.clear();
			}
		});

	}

	/**
	 * Creates a new player on each call and sets it to loop: the completion listener restarts it
	 * and the prepared listener starts it. Preparing happens in surfaceCreated, either through the
	 * holder callback or directly when the surface already exists.
	 */
	private void playBackgroundVideo() {
		mPlayer = new MediaPlayer();
		mHolder = sur_play_video.getHolder();
		mHolder.addCallback(EditActivity.this);

		try {
			LogUtils.i("playBackgroundVideo "+VideoPath);
			
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A sound_mute of true means audible playback. combineImageWithVideo reads the flag the
			// same way and drops audio with -an when it is false.
			if (pref.LoadPrefBool("sound_mute") == true) {
				mPlayer.setVolume(1, 1);
			} else {
				mPlayer.setVolume(0, 0);
			}
			mPlayer.setDataSource(VideoPath);

			
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayer.start();
				}
			});
			
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.start();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false means the error is not treated as handled here.
					return false;
				}
			});
			// A surface that already exists will not trigger surfaceCreated again, so it is called
			// here to prepare and attach the new player.
			if (surfaceReady) {
				surfaceCreated(mHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates by the given angle, then scales to video_width by video_height. This is the reverse
	 * of the orientation getMaskedBitmap uses.
	 */
	public Bitmap getScaledRotatedBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
		return Bitmap.createScaledBitmap(rotated, video_width,
				video_height, true);
	}

	/**
	 * Builds an overlay frame video_height wide and video_width tall from the painted mask and the
	 * filtered thumbnail. Example: with 720 and 1280, each of the three pixel arrays holds 921600
	 * ints, read row by row with a stride of 720.
	 */
	public Bitmap getMaskedBitmap(Bitmap source) {
		LogUtils.i(video_height + " height weight " + video_width);
		Bitmap scaled_source = Bitmap.createScaledBitmap(source, video_height,
				video_width, true);
		Bitmap original = Bitmap.createScaledBitmap(thumbnail, video_height,
				video_width, true);
		original = getColorFilteredBitmap(filter_type, original);
		int mask_pixel[] = new int[video_height * video_width];
		scaled_source.getPixels(mask_pixel, 0, video_height, 0, 0,
				video_height, video_width);

		int thumbnail_pixel[] = new int[video_height * video_width];
		original.getPixels(thumbnail_pixel, 0, video_height, 0, 0,
				video_height, video_width);

		int dest_pixel[] = new int[video_height * video_width];

		// Keep the filtered thumbnail only where the mask was painted
		for (int i = 0; i < dest_pixel.length; i++) {
			// Only a pixel whose value is exactly 0, meaning fully transparent black, counts as
			// unpainted. Any other mask value, including opaque black, keeps the thumbnail pixel.
			if (mask_pixel[i] == 0) {
				dest_pixel[i] = 0x00000000;
			} else {
				dest_pixel[i] = thumbnail_pixel[i];
			}
		}

		Bitmap destBitmap = Bitmap.createBitmap(video_height, video_width,
				Bitmap.Config.ARGB_8888);

		destBitmap.setPixels(dest_pixel, 0, video_height, 0, 0, video_height,
				video_width);

		return destBitmap;
	}

	/**
	 * Builds one space-separated ffmpeg command. The first input goes through the transpose step,
	 * and mask.png is overlaid at its top-left corner. Unpainted mask pixels are transparent, so
	 * the video shows through them, while painted ones show the frozen, filtered still.
	 */
	public void combineImageWithVideo() {

		mValue = 2;

		String output_size;
		String mask_path = 	Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+"/MyLivingPhoto/mask.png";
		String command, sound_flag = "";
		// The default transpose=1 is used for non-sliced videos. Sliced videos map rotation 90 to
		// transpose=0, 270 to transpose=2, and 180 to two transpose=2 steps, with none otherwise.
		String transpose_filter = " transpose=1,";
		if (pref.LoadPrefBool("sound_mute") == false) {
			sound_flag = "-an ";
		}
		if (VideoSliceActivity.videoslice == true) {
			if (pref.LoadPrefInt("video_rotation") == 90) {

				transpose_filter = " transpose=0,";
				output_size = pref.LoadPrefInt("video_width") + "x"
						+ pref.LoadPrefInt("video_height");

			} else if (pref.LoadPrefInt("video_rotation") == 270) {
				transpose_filter = " transpose=2,";
				output_size = pref.LoadPrefInt("video_width") + "x"
						+ pref.LoadPrefInt("video_height");

			} else {
				if (pref.LoadPrefInt("video_rotation") == 180) {
					transpose_filter = " transpose=2,transpose=2,";
					output_size = pref.LoadPrefInt("video_height") + "x"
							+ pref.LoadPrefInt("video_width");
				} else {
					transpose_filter = " ";
					output_size = pref.LoadPrefInt("video_width") + "x"
							+ pref.LoadPrefInt("video_height");
				}

			}
		} else {

			// Example: a stored size of 1280x720 on a non-sliced video gives an output size of
			// "720x1280".
			output_size = pref.LoadPrefInt("video_height") + "x"
					+ pref.LoadPrefInt("video_width");

		}

		// Below KitKat the transpose and size are forced to the non-sliced values, whatever the
		// slice flag and rotation are.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			transpose_filter = " transpose=1,";
			output_size = pref.LoadPrefInt("video_height") + "x"
					+ pref.LoadPrefInt("video_width");
		}

		command = "ffmpeg -i " + VideoPath + " -i " + mask_path
				+ " -strict experimental -filter_complex" + transpose_filter
				+ "overlay=0:0 -s " + output_size + " -r 30 -b 15496k "
				+ "-vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -preset ultrafast -qscale 10 "
				+ sound_flag + save_path;

		Log.i("command", command + " ");
		// The command and the dialog and notification texts are all given to the inherited wizard
		// before runTranscoding starts the job.
		setCommand(command);
		setProgressDialogTitle("Combining Image with  video...");
		setProgressDialogMessage("Depends on your video size, Video Creation can take a few minutes");
		setNotificationTitle("Video Creation");
		setNotificationFinishedMessage("Video Creation Completed");
		setNotificationStoppedMessage("Video Creation Stopped");
		runTranscoding();
	}

	/**
	 * Runs after the filter dialog closes. It writes mask.png in the background, then starts the
	 * ffmpeg run on the main thread.
	 */
	private class ConvertVideo extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the shared field, so onResume and onPostExecute can dismiss it.
			loading_dialog = ProgressDialog.show(EditActivity.this, "",
					"Applying Filter");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				File root = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + "MyLivingPhoto");
				if (!root.exists()) {
					root.mkdirs();
				}

				File folder = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "MyLivingPhoto"
						+ File.separator
						+ "Output");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				File file_mask = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "MyLivingPhoto"
						+ File.separator + "mask.png");
				// file_mask and file name the same path, so any old mask is removed before the new
				// one is written.
				if (file_mask.exists()) {
					file_mask.delete();
				}
				File file = new File(root, "mask.png");
				try (FileOutputStream fOut = new FileOutputStream(file)) {
					// Reads the painted view and the thumbnail on the background thread. PNG is
					// lossless, so the quality value of 100 has no effect on it.
					getMaskedBitmap(img_edit.getMaskedBitmap()).compress(
							Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			File photofile = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ "MyLivingPhoto"
					+ File.separator
					+ "mask.png");
			// Asks the media scanner to index the new mask file.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(photofile)));
			loading_dialog.dismiss();
			combineImageWithVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * Preparing asynchronously lets onPrepared start playback. If the player is in the wrong
	 * state, for example when this is reached twice for one player, the exception is swallowed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		try {
			mPlayer.prepareAsync();
			mPlayer.setDisplay(holder);
		} catch (Exception ex) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
			}
		} catch (Exception ex) {
		}
	}

	private Bitmap getColorFilteredBitmap(int filter_id, Bitmap original) {
		Bitmap result;
		if (filter_id == GlobalUtils.FILTER_NONE) {
			result = original;
		} else if (filter_id == GlobalUtils.FILTER_RED) {
			// LightingColorFilter multiplies each colour channel by the matching byte of the first
			// argument. 0xFFFF0000 keeps red and zeroes green and blue, while 0xFFFFFF00 keeps red
			// and green and zeroes blue.
			result = Bitmap.createBitmap(original.getWidth(),
					original.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0));
			canvas.drawBitmap(original, 0, 0, paint);
		} else if (filter_id == GlobalUtils.FILTER_YELLOW) {
			result = Bitmap.createBitmap(original.getWidth(),
					original.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setColorFilter(new LightingColorFilter(0xFFFFFF00, 0));
			canvas.drawBitmap(original, 0, 0, paint);
		} else {
			result = Bitmap.createBitmap(original.getWidth(),
					original.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// Every other filter id uses the colour matrix GlobalUtils returns for it.
			paint.setColorFilter(new ColorMatrixColorFilter(GlobalUtils
					.getColorMatrix(filter_id)));
			canvas.drawBitmap(original, 0, 0, paint);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * Copies VideoPath to a fixed name, because combineImageWithVideo breaks paths at spaces.
	 */
	public class CopyVideo extends AsyncTask<String , String , String>{


		ProgressDialog mdialog;
		@Override
		protected void onPreExecute() {
			mdialog=new ProgressDialog(EditActivity.this);
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait..." );
			mdialog.setCancelable(false);
			mdialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {

			File vidDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/MyLiveVideo");
			if (!vidDir.exists()) {
				vidDir.mkdirs();
			}

			// The fixed name is overwritten by every copy. A failed copy is logged and the file
			// removed, so onPostExecute finds nothing at the new path to edit.
			String videoName = "Video.mp4";

			File fileVideo = new File(vidDir.getAbsolutePath(), videoName);

			LogUtils.i("fileVideo "+VideoPath);

			try (InputStream in = new FileInputStream(new File(VideoPath));
					OutputStream out = new FileOutputStream(fileVideo)) {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop; the stream closes through
				// try-with-resources.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

			}catch(Exception e){
				e.printStackTrace();
				fileVideo.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mdialog.dismiss();

			// The fixed path is used whether or not the copy succeeded; the existence check below
			// decides whether editing goes on.
			VideoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/MyLiveVideo/Video.mp4" ;

			// Built in onPostExecute on the main thread, so the delayed setValues and playback run
			// there too, about 100 ms later.
			Handler handler = new Handler(); 
			Runnable Run = new Runnable() { 
				public void run() { 

					if (new File(VideoPath).exists()) {
						setValues();
						playBackgroundVideo();
					}

				} 
			}; 

			handler.postDelayed(Run, 100); 
			super.onPostExecute(result);
		}

	}


}
