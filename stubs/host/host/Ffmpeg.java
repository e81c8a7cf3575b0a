/*
 * Part of the phone stand-in (the host has no media framework): runs Debian's ffmpeg and ffprobe
 * for the recorder, the metadata retriever, the media player and the thumbnails.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Ffmpeg {

	private Ffmpeg() {
	}

	/** Runs a command and returns what it printed on standard output; throws if it failed. */
	public static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			process.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				in.transferTo(out);
			}
			if (process.waitFor() != 0) {
				throw new IllegalStateException("failed: " + Arrays.toString(command));
			}
			return out.toString();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** width, height, rotation (0..359, as the rotation tag gives it) and duration in ms. */
	public static Map<String, String> probe(String path) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("rotation", "0");
		String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1", path);
		for (String line : out.split("\n")) {
			String[] pair = line.trim().split("=", 2);
			if (pair.length < 2) {
				continue;
			}
			switch (pair[0]) {
			case "width":
			case "height":
				info.put(pair[0], pair[1]);
				break;
			case "rotation":
				// ffprobe prints the display matrix's turn, the opposite of the tag for 270
				info.put("rotation", String.valueOf((Integer.parseInt(pair[1]) + 360) % 360));
				break;
			case "duration":
				info.put("duration", String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
				break;
			}
		}
		return info;
	}

	/** The frame at the given time as the video stores it (not turned); the last one past the end. */
	public static Bitmap frame(String path, long timeUs) {
		try {
			File png = File.createTempFile("frame", ".png");
			run("ffmpeg", "-y", "-v", "error", "-noautorotate", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
					"-frames:v", "1", png.getPath());
			if (png.length() == 0) {
				run("ffmpeg", "-y", "-v", "error", "-noautorotate", "-sseof", "-0.5", "-i", path,
						"-update", "1", png.getPath());
			}
			Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
			png.delete();
			return bitmap;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
