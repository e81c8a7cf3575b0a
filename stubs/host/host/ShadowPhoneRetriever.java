/*
 * Part of the phone stand-in: the metadata retriever, answering from the real file with ffprobe
 * (width, height, rotation, duration) and ffmpeg (frames as stored, not turned).
 */
package host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowPhoneRetriever extends ShadowMediaMetadataRetriever {

	private String path;
	private Map<String, String> info;

	@Implementation
	protected void setDataSource(String path) {
		super.setDataSource(path);
		this.path = path;
		info = Ffmpeg.probe(path);
	}

	@Implementation
	protected String extractMetadata(int keyCode) {
		switch (keyCode) {
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
			return info.get("width");
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
			return info.get("height");
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
			return info.get("rotation");
		case MediaMetadataRetriever.METADATA_KEY_DURATION:
			return info.get("duration");
		default:
			return null;
		}
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		// The option is ignored here, unlike Android, which uses it to choose a sync frame or the
		// closest frame.
		return Ffmpeg.frame(path, Math.max(timeUs, 0));
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
		return getFrameAtTime(timeUs, option);
	}

	@Implementation
	protected Bitmap getFrameAtTime() {
		return getFrameAtTime(0, 0);
	}
}
