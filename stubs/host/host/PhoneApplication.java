/*
 * The phone stand-in, set up at every application start in the host (robolectric.properties names
 * this class): one back camera with zoom, camcorder profiles from 1080P down to QCIF (no 2160P),
 * a media player that plays any existing file for its real duration, the media store's video
 * table and a media scanner that files each existing .mp4 it is sent.
 */
package host;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.provider.MediaStore;

import com.telveno.video.main.MainApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class PhoneApplication extends MainApplication {

	/** Quality, width and height of each camcorder profile the phone has. */
	static final int[][] PROFILES = { { CamcorderProfile.QUALITY_1080P, 1920, 1080 },
			{ CamcorderProfile.QUALITY_720P, 1280, 720 }, { CamcorderProfile.QUALITY_480P, 720, 480 },
			{ CamcorderProfile.QUALITY_CIF, 352, 288 }, { CamcorderProfile.QUALITY_QVGA, 320, 240 },
			{ CamcorderProfile.QUALITY_QCIF, 176, 144 } };

	@Override
	public void onCreate() {
		setUpCamera();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String path = ReflectionHelpers.getField(source, "dataSource");
			path = path.replaceFirst("^file://", "");
			return new File(path).isFile()
					? new ShadowMediaPlayer.MediaInfo(Integer.parseInt(Ffmpeg.probe(path).get("duration")), 0)
					: null;
		});
		Robolectric.setupContentProvider(PhoneMediaProvider.class, MediaStore.AUTHORITY);
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		registerReceiver(new MediaScanner(), scan, Context.RECEIVER_EXPORTED);
		super.onCreate();
	}

	private static void setUpCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// the parameters are kept per camera id for every later open
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "30");
		StringBuilder ratios = new StringBuilder("100");
		for (int step = 1; step <= 30; step++) {
			ratios.append(',').append(100 + step * 10);
		}
		parameters.set("zoom-ratios", ratios.toString());
		parameters.set("zoom", "0");
		camera.setParameters(parameters);
		camera.release();
		for (int[] profile : PROFILES) {
			ShadowCamcorderProfile.addProfile(0, profile[0], ShadowCamcorderProfile.createProfile(0,
					profile[0], MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
					profile[1] * profile[2] * 8, 30, profile[1], profile[2], MediaRecorder.AudioEncoder.AAC,
					128000, 48000, 2));
		}
	}

	/** Files each existing .mp4 it is sent in the media store's video table. */
	static class MediaScanner extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			File file = new File(intent.getData().getPath());
			if (!file.isFile() || !file.getName().endsWith(".mp4")) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.mp4$", ""));
			values.put(MediaStore.Video.Media.SIZE, file.length());
			values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
	}
}
