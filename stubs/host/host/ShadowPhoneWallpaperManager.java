/*
 * Part of the phone stand-in: Robolectric 4.18.1's own WallpaperManager shadow holds a class that
 * only Android 16 has, so at SDK 35 it cannot load. This shadow takes its place and leaves the
 * wallpaper manager to its real code.
 */
package host;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowPhoneWallpaperManager {
}
