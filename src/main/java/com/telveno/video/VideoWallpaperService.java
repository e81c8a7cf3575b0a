/*
 * Live wallpaper that plays, looping and muted, the video whose path is stored under "path" in the
 * default shared preferences. Each engine keeps at most one MediaPlayer. Becoming visible builds a
 * fresh one on the wallpaper surface, while becoming hidden or losing the surface releases it.
 */
package com.telveno.video;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.telveno.video.utlities.LogUtils;

/**
 * The live wallpaper: plays the video whose path VideoListActivity stored under "path" in the
 * default shared preferences, looping and silent, while the wallpaper is visible.
 */
public class VideoWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	class VideoEngine extends Engine {

		MediaPlayer player;

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				play();
			} else {
				stop();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			stop();
			super.onSurfaceDestroyed(holder);
		}

		private void play() {
			// Releases any earlier player first, so repeated visible events do not leave two
			// players on one surface.
			stop();
			String path = PreferenceManager.getDefaultSharedPreferences(
					VideoWallpaperService.this).getString("path", null);
			try {
				player = new MediaPlayer();
				player.setSurface(getSurfaceHolder().getSurface());
				player.setDataSource(path);
				player.setLooping(true);
				player.setVolume(0, 0);
				// prepare() is synchronous. If the path cannot be opened, setDataSource or prepare
				// throws, and the catch releases the half-built player.
				player.prepare();
				player.start();
			} catch (Exception e) {
				LogUtils.i("wallpaper video not played: " + e);
				stop();
			}
		}

		private void stop() {
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
}
