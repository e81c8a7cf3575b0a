/*
 * Part of the phone stand-in: the recorder. When a recording that was started is reset, stopped
 * or released, it writes a real clip to the output file with ffmpeg: a moving test picture at
 * the profile's frame size, a tone when the audio source was set, as long as the recording ran on
 * the clock, tagged with the orientation hint as its rotation. Like a phone's, a released recorder
 * refuses a reset.
 */
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaRecorder.class)
public class ShadowPhoneRecorder extends ShadowMediaRecorder {

	private long startedAt = -1;
	private boolean withSound;
	private int orientationHint;
	private boolean released;

	@Implementation
	protected void setAudioSource(int audioSource) {
		super.setAudioSource(audioSource);
		withSound = true;
	}

	@Implementation
	protected void setOrientationHint(int degrees) {
		orientationHint = degrees;
	}

	@Implementation
	protected void start() {
		super.start();
		startedAt = SystemClock.uptimeMillis();
	}

	@Implementation
	protected void stop() {
		writeClip();
		super.stop();
	}

	@Implementation
	protected void reset() {
		if (released) {
			throw new IllegalStateException("reset after release");
		}
		writeClip();
		super.reset();
		withSound = false;
		orientationHint = 0;
	}

	@Implementation
	protected void release() {
		writeClip();
		super.release();
		released = true;
	}

	private void writeClip() {
		if (startedAt < 0) {
			return;
		}
		String seconds = String.valueOf(Math.max(SystemClock.uptimeMillis() - startedAt, 100) / 1000.0);
		startedAt = -1;
		String size = getVideoWidth() + "x" + getVideoHeight();
		String rate = String.valueOf(getVideoFrameRate() > 0 ? getVideoFrameRate() : 30);
		File raw = new File(getOutputPath() + ".raw.mp4");
		List<String> encode = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-v", "error",
				"-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=" + rate + ":duration=" + seconds));
		if (withSound) {
			encode.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
		}
		encode.addAll(Arrays.asList("-c:v", "mpeg4", "-q:v", "5", "-c:a", "aac", raw.getPath()));
		Ffmpeg.run(encode.toArray(new String[0]));
		// ffmpeg keeps a rotation tag only when it copies, not while it encodes
		Ffmpeg.run("ffmpeg", "-y", "-v", "error", "-i", raw.getPath(), "-c", "copy",
				"-metadata:s:v:0", "rotate=" + orientationHint, getOutputPath());
		raw.delete();
	}
}
