/*
 * Part of the phone stand-in: video thumbnails, made from the first frame of the file that the
 * media store holds under the given id.
 */
package host;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Video.Thumbnails.class)
public class ShadowVideoThumbnails {

	@Implementation
	protected static Bitmap getThumbnail(ContentResolver resolver, long origId, int kind,
			BitmapFactory.Options options) {
		try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, MediaStore.Video.Media._ID + " = ?",
				new String[] { String.valueOf(origId) }, null)) {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Bitmap frame = Ffmpeg.frame(cursor.getString(0), 0);
			return kind == MediaStore.Video.Thumbnails.MICRO_KIND
					? Bitmap.createScaledBitmap(frame, 96, 96, true)
					: Bitmap.createScaledBitmap(frame, 512, 384, true);
		}
	}
}
