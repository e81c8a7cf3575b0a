/*
 * Lists the videos in the app's output folder ten at a time, with play, share, delete, edit and
 * live-wallpaper actions on each row. When that folder exists, onCreate asks the media scanner to
 * index its files and starts a getSdcardVideos task, and each pull from the list's end starts
 * another. Each task runs videogrip on a worker thread to read one media-store page at the current
 * offset into the page lists. onPostExecute then appends that page to the row lists, builds or
 * refreshes the adapter and moves offset on by ten. The row lists must stay index-aligned, because
 * the adapter and every row action address them by the same position.
 */
package com.telveno.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telveno.video.utlities.GlobalPreferManager;
import com.telveno.video.utlities.GoogleAnalyticsApp;
import com.telveno.video.utlities.LogUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoListActivity extends Activity implements
View.OnClickListener {
	PullToRefreshListView lv;
	/**
	 * offset is how many media-store rows the next query skips; while it is zero a task shows the
	 * progress dialog and creates the adapter. count only holds the row count of the last page
	 * read.
	 */
	int offset, count, video_column_index;
	TextView txtNoVideo;
	int screen_width, screen_height;
	DecimalFormat decimalFormat;
	Cursor videocursor;
	VideoAdapter adapter;
	/**
	 * Static, so the value outlives this activity, which the edit action finishes right after
	 * setting it.
	 */
	public static String mVideo_path = "";
	ArrayList<String> mVideos = new ArrayList<String>();
	/**
	 * arr_title, arr_image, arr_path and arr_bm are parallel lists: index i in each describes the
	 * same row. arr_image holds media-store IDs as strings, and its size is the adapter's row
	 * count.
	 */
	ArrayList<String> arr_title = new ArrayList<String>();
	ArrayList<String> arr_image = new ArrayList<String>();
	ArrayList<String> arr_path = new ArrayList<String>();
	ArrayList<Bitmap> arr_bm = new ArrayList<Bitmap>();
	// One page as videogrip reads it off the UI thread; onPostExecute moves it into the lists above.
	ArrayList<String> page_title = new ArrayList<String>();
	ArrayList<String> page_image = new ArrayList<String>();
	ArrayList<String> page_path = new ArrayList<String>();
	ArrayList<Bitmap> page_bm = new ArrayList<Bitmap>();
	/**
	 * Set by the edit action, together with mVideo_path, to the media-store ID of the row being
	 * edited.
	 */
	public static String image_id = "";
	ImageView btn_record_video, btnSetting;
	GlobalPreferManager pref;
	private static final String DEMO_ACTIVITY_ID = "demo-videolist-activity";
	private boolean showDemo = true;
	/**
	 * Counts presses of the record button made from this screen; it is stored under
	 * "record_videolist" and read back on each create.
	 */
	int record_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_list);
		pref = new GlobalPreferManager(VideoListActivity.this);
		record_count = pref.LoadPrefInt("record_videolist");

		Tracker t = ((GoogleAnalyticsApp) VideoListActivity.this.getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.lbl_title_video_list));
		t.send(new HitBuilders.AppViewBuilder().build());

		// The folder that both the scan below and the query in videogrip are limited to.
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/MyLivingPhoto/Output");
		if (mediaStorageDir.exists()) {
			if (mediaStorageDir.isDirectory()) {
				// Ask the media scanner to index every output file
				String[] children = mediaStorageDir.list();
				for (int i = 0; i < children.length; i++) {
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(mediaStorageDir,
											children[i].trim()))));
				}
			}
			// If the folder is missing, no task starts here and the list keeps its layout's
			// initial state until a pull starts one.
			new getSdcardVideos().execute();
		}

		// After three presses of the record button, the demo hint for it is no longer shown.
		if (record_count >= 3) {
			findViewById(R.id.btn_demo_record_video).setVisibility(View.GONE);
		}

		lv = (PullToRefreshListView) findViewById(R.id.list);
		txtNoVideo = (TextView) findViewById(R.id.txtNoVideo);
		// Pulling past the last row loads the next page instead of reloading from the top.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		arr_image.clear();
		arr_path.clear();
		arr_title.clear();
		btnSetting = (ImageView) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);

		btn_record_video = (ImageView) findViewById(R.id.btn_record_video);
		btn_record_video.setOnClickListener(this);
		offset = 0;
		// Each pull starts a new task that reads from the current offset, so the pages are
		// appended rather than replaced.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new getSdcardVideos().execute();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Runs from doInBackground. It reads one page into the page lists, which onPostExecute
	 * appends after the rows already shown.
	 */
	public void videogrip() {
		int id;
		String[] proj = { MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.SIZE,
		MediaStore.Images.Media.DATE_TAKEN ,
		MediaStore.Video.Media.TITLE};
		// Loads the next page of ten videos from the output folder
		videocursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Images.Media.DATA + " like ? ",
				new String[] { "%"
						+ Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/MyLivingPhoto/Output%" },
				MediaStore.Video.Media.DATE_TAKEN + " DESC LIMIT 10"
						+ " OFFSET " + offset);

		try {
			// The sort clause carries LIMIT and OFFSET, so with offset 20 the cursor holds the
			// 21st to 30th matching videos, newest first.
			count = videocursor.getCount();
			Log.i("count", count + "");
			// A row is kept only if it has a thumbnail, so a page can add fewer than ten rows. All
			// four page lists are filled together so they stay aligned.
			if (videocursor.moveToFirst()) {
				do {
					String title= videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					 id = videocursor
							.getInt(videocursor
									.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					String path = videocursor.getString(videocursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					Bitmap bm = MediaStore.Video.Thumbnails
							.getThumbnail(
									getContentResolver(),
									id,
									MediaStore.Images.Thumbnails.MINI_KIND,
									null);
					if (bm != null) {
						page_bm.add(bm);
						page_path.add(path);
						page_title.add(title);
						Log.i(id + "title", title + "");
						page_image.add(id + "");
					}
				} while (videocursor.moveToNext());
			}

		} catch (NullPointerException npe) {
			Log.e("Error", "");

		} finally {
			// The cursor is closed on every path, so a later task always opens a fresh one.
			if (videocursor != null) {
				videocursor.close();
			}
		}

	}

	/**
	 * Height comes before width in the parameters. Each axis is scaled on its own, so the aspect
	 * ratio is not kept: a 320×240 bitmap sent to 150×150 is scaled by 0.46875 horizontally and
	 * 0.625 vertically.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / (float) width;
		float scaleHeight = ((float) newHeight) / (float) height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;
	}

	public void rename(){
		String VideoPath="/storage/emulated/0/MyLivingPhoto/CompletedVideo/2015-04-30_131707.mp4";
		LogUtils.i(" VideoPath " + VideoPath);
		String[] proj = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA};

		Cursor videocursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Video.Media.DATA + " like ? ",
				new String[] { "%"
						+ Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/MyLivingPhoto/CompletedVideo/2015-04-30_131707.mp4%" },
				null);

String newName="2015-04-30_131822.mp4";


		try {
			LogUtils.i("getCount " + videocursor.getCount());
			int path_id=0;
			if (videocursor.moveToFirst()) {
				do {
					File from=new File(VideoPath);
					String str_path_new=VideoPath.replace(new File(VideoPath).getName(), newName);
					path_id=videocursor.getInt(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						from.renameTo(new File(str_path_new));

					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.DATA, str_path_new);
					values.put(MediaStore.Video.Media.TITLE, newName);

					getContentResolver().update(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							values, MediaStore.Video.Media._ID + "=" + path_id, null);

					LogUtils.i("getid" + path_id + "");
				} while (videocursor.moveToNext());
			}

		} catch (NullPointerException e) {
			e.printStackTrace();

		} finally {
			if (videocursor != null) {
				videocursor.close();
			}
		}
	}

	/**
	 * Writes to the default shared preferences under "path". commit writes synchronously, so the
	 * value is stored before setWallpaper opens the chooser.
	 */
	private void setUriPreference(String path) {
		SharedPreferences.Editor prefEditor = PreferenceManager
				.getDefaultSharedPreferences(VideoListActivity.this).edit();
		prefEditor.putString("path", path);
		prefEditor.commit();
	}

	/**
	 * imagepath is the row's media-store ID taken from arr_image, not a file path; it is parsed
	 * back to an int for the delete clause.
	 */
	public void showAlert(final String imagepath, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Are you sure want to delete the file?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getContentResolver().delete(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Video.Media._ID + "="
								+ Integer.parseInt(imagepath), null);
				// All four lists drop the same position so the remaining rows stay aligned before
				// the adapter is told.
				arr_image.remove(position);
				arr_path.remove(position);
				arr_title.remove(position);
				arr_bm.remove(position);
				// the rows after it move up one place in the media store's order
				offset--;
				adapter.notifyDataSetChanged();
				dialog.cancel();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Does nothing when the file is no longer on disk; otherwise it offers the file to any app
	 * that accepts a video through the system chooser.
	 */
	public void shareVideo(int i) {
		File file = new File(arr_path.get(i));
		if (file.exists()) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Video");
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(file));
			shareIntent.setType("video/*");

			startActivity(Intent.createChooser(shareIntent,
					"Share Video..."));
		}

	}

	public void setWallpaper(int position) {
		Bitmap bmp = null;
		WallpaperManager wm = WallpaperManager
				.getInstance(getApplicationContext());
		try {
			int int_id = Integer.parseInt(arr_image.get(position));
			bmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
					int_id, MediaStore.Video.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The wallpaper steps run only when the row's file is still on disk.
		String videoPath = arr_path.get(position);
		if (new File(videoPath).exists()) {
			try {
				// The live wallpaper reads the video path from the preferences
				setUriPreference(videoPath);

				Intent intent = new Intent();
				// Opens the system live-wallpaper picker; the user chooses the wallpaper there.
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSetting: {
				Log.i("", "set ");
				Intent intent = new Intent(VideoListActivity.this,
						SettingActivity.class);
				intent.putExtra("setting", "false");
				startActivity(intent);
			}
				break;
			case R.id.btn_record_video: {
				// The count is saved before leaving, and finish removes this screen from the back
				// stack once recording starts.
				pref.SavePrefInt("record_videolist", record_count + 1);
				Intent intents = new Intent(VideoListActivity.this,
						RecordVideoActivity.class);
				startActivity(intents);

				finish();
			}
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(VideoListActivity.this).reportActivityStart(
				this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(VideoListActivity.this).reportActivityStop(
				this);
	}

	/**
	 * Reads the outer activity's row lists directly, so it must only be notified on the UI thread
	 * after those lists change.
	 */
	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arr_image.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's media-store ID string.
			return arr_image.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;

			// Recycled rows keep their views, but every listener below is set again so it captures
			// the position being bound now.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_video, null);
			}

			// Any exception while binding is only logged, and the row is returned as far as it was
			// filled.
			try {
				TextView txt_title = (TextView) row.findViewById(R.id.txt_title);
				txt_title.setText(arr_title.get(position));
				ImageView img_thumbnail = (ImageView) row
						.findViewById(R.id.img_thumbnail);
				// A new 150×150 bitmap is made on the UI thread every time a row is bound.
				img_thumbnail.setImageBitmap(getResizedBitmap(
						arr_bm.get(position), 150, 150));
				img_thumbnail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VideoListActivity.this,
								PlayVideoActivity.class);
						intent.putExtra("video", arr_path.get(position));
						intent.putExtra("edit", false);
						startActivity(intent);
					}
				});

				ImageView btnShare = (ImageView) row.findViewById(R.id.btnShare);
				btnShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareVideo(position);
					}
				});

				ImageView btnDelete = (ImageView) row.findViewById(R.id.btnDelete);
				btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAlert(arr_image.get(position), position);
					}
				});

				ImageView btnEdit = (ImageView) row.findViewById(R.id.btnEdit);
				btnEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// This flag is set before the file check, so it is also set when the edit
						// is refused.
						VideoSliceActivity.videoslice = true;
						String path = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "MyLivingPhoto"
								+ File.separator + "CompletedVideo";
						String name = new File(arr_path.get(position)).getName();
						// Only videos whose source is still in CompletedVideo can be edited
						if (new File(path + "/" + name).exists()) {
							MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
							metaRetriever.setDataSource(path + "/" + name);
							String vid_height = metaRetriever
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
							String vid_width = metaRetriever
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
							// The video's height and width are stored as ints in the preferences
							// for the screens that follow.
							pref.SavePrefInt("video_height",
									Integer.parseInt(vid_height));
							pref.SavePrefInt("video_width",
									Integer.parseInt(vid_width));

							try {
								// The stored rotation is updated only when the file reports one.
								if (metaRetriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) != null) {
									String vid_rotation = metaRetriever
											.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
									pref.SavePrefInt("video_rotation",
											Integer.parseInt(vid_rotation));
									LogUtils.i("rotation " + vid_rotation);
								}
								// Below KitKat the rotation is always saved as 90, replacing any
								// value read from the file.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									pref.SavePrefInt("video_rotation", 90);
								}
							} catch (Exception e) {
								e.printStackTrace();
								pref.SavePrefInt("video_rotation", 0);
							}

							try {
								metaRetriever.release();
							} catch (Exception e) {
							}
							LogUtils.i(vid_height + " h w " + vid_width);
							RecordVideoActivity.mRecord = false;
							mVideo_path = path + "/" + name;
							LogUtils.i(pref.LoadPrefInt("video_width") + "  vh vw "
									+ pref.LoadPrefInt("video_height"));
							// The edit path is passed both as the "mPath" extra and through
							// mVideo_path, and the row's ID is kept in image_id before this screen
							// closes.
							startActivity(new Intent(VideoListActivity.this,
									ImageActivity.class).putExtra("mPath", path
									+ "/" + name));
							image_id = arr_image.get(position);
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"Can't Edit the file", Toast.LENGTH_LONG)
									.show();
						}

					}
				});

				ImageView btnSetWallpaper = (ImageView) row
						.findViewById(R.id.btnSetWallpaper);
				btnSetWallpaper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setWallpaper(position);
					}
				});

			}catch(Exception e){
				e.printStackTrace();
			}
			return row;
		}
	}


	public class getSdcardVideos extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(VideoListActivity.this);
			dialog.setTitle("Loading Videos");
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			// Only the first page shows a blocking dialog; later pages rely on the pull indicator.
			// onPostExecute checks the same condition before dismissing.
			if(offset==0) {
				dialog.show();
			}


		}

		@Override
		protected Void doInBackground(String... params) {

			// Runs off the UI thread and writes only to the page lists, which no other code reads
			// until onPostExecute.
			videogrip();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(offset==0) {
				dialog.dismiss();
			}
			// The adapter's lists change here, on the UI thread, right before it is told.
			arr_bm.addAll(page_bm);
			arr_path.addAll(page_path);
			arr_title.addAll(page_title);
			arr_image.addAll(page_image);
			page_bm.clear();
			page_path.clear();
			page_title.clear();
			page_image.clear();
			// Taken whenever any rows exist, including after a page that added none. The first
			// page creates the adapter; later pages only notify it.
			if (arr_image.size() > 0) {
				txtNoVideo.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				if(offset==0){
					adapter = new VideoAdapter();
					Log.i("", "if adapter");

					lv.setAdapter(adapter);
				}else {
					Log.i("", "else adapter");
					adapter.notifyDataSetChanged();
				}
				// offset grows by ten for each completed task while rows are shown. For example, a
				// first page of 7 videos sets it to 10, and an empty later page still moves it to
				// 20.
				offset += 10;
			} else {
				// Reached only when no rows exist at all, so the empty-state text replaces the
				// list.
				txtNoVideo.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
			// Ends the pull indicator in both branches so the next pull can start another task.
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
