/*
 * Shows a dialog of five 175 by 175 previews of EditActivity.thumbnail, one unfiltered and one
 * each through the red, sepia, grayscale and invert filters, and records which one the user taps.
 * onStart inflates the layout and calls initUI, which stores the thumbnail in a field before
 * building the previews, because getMaskedBitmap reads that field. Each filtered preview goes
 * through getMaskedBitmap, which scales the image, colour-filters it through
 * getColorFilteredBitmap and masks it. A tap on a filter row stores its constant and cancels the
 * dialog, while the cancel button only dismisses it, so callers read the choice through
 * getFilterType.
 */
package com.telveno.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.telveno.video.utlities.GlobalUtils;
import com.telveno.video.utlities.LogUtils;

public class SelectFilterDialog extends Dialog implements View.OnClickListener {
	/**
	 * Last filter chosen in onClick; it starts as FILTER_NONE and is left unchanged when the
	 * dialog is closed with the cancel button.
	 */
	private int filter_type;
	Context context;
	Bitmap thumbnail;
	/**
	 * Both are set to 175 by each getMaskedBitmap call, which uses them as the preview size.
	 */
	int video_height, video_width;
	ImageView StretchImageView_Width01, StretchImageView_Width02,
			StretchImageView_Width03, StretchImageView_Width04,
			StretchImageView_Width05;

	public SelectFilterDialog(Context con) {
		super(con, R.style.mydialogstyle);
		this.context = con;
		filter_type = GlobalUtils.FILTER_NONE;
	}

	@Override
	public void onStart() {
		setContentView(R.layout.dialog_select_filter);
		// Runs on every start, so each showing re-reads EditActivity.thumbnail and rebuilds all
		// five previews.
		initUI();
	}

	public void initUI() {
		LogUtils.i(EditActivity.ImagePath + " initui " + EditActivity.mBool);
		StretchImageView_Width01 = (ImageView) findViewById(R.id.StretchImageView_Width01);
		StretchImageView_Width02 = (ImageView) findViewById(R.id.StretchImageView_Width02);
		StretchImageView_Width03 = (ImageView) findViewById(R.id.StretchImageView_Width03);
		StretchImageView_Width04 = (ImageView) findViewById(R.id.StretchImageView_Width04);
		StretchImageView_Width05 = (ImageView) findViewById(R.id.StretchImageView_Width05);

		if (EditActivity.mBool.equals("true")) {

			Bitmap icon = EditActivity.thumbnail;
			// Must be set before the getMaskedBitmap calls below, because they scale this field
			// and use their argument only as the mask.
			thumbnail = icon;

			LogUtils.i(EditActivity.ImagePath + " initui if "
					+ EditActivity.mBool);
			// The first preview is only scaled, with no filter or mask.
			StretchImageView_Width01.setImageBitmap(Bitmap.createScaledBitmap(
					icon, 175, 175, true));

			StretchImageView_Width02.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_RED, icon));

			StretchImageView_Width03.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_SEPIA, icon));

			StretchImageView_Width04.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_GRAYSCALE, icon));

			StretchImageView_Width05.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_INVERT, icon));
		} else {
			LogUtils.i(EditActivity.ImagePath + " initui else "
					+ EditActivity.mBool);
			Bitmap icon = EditActivity.thumbnail;
			thumbnail = icon;
			StretchImageView_Width01.setImageBitmap(Bitmap.createScaledBitmap(
					icon, 175, 175, true));

			StretchImageView_Width02.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_RED, icon));

			StretchImageView_Width03.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_SEPIA, icon));

			StretchImageView_Width04.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_GRAYSCALE, icon));

			StretchImageView_Width05.setImageBitmap(getMaskedBitmap(GlobalUtils.FILTER_INVERT, icon));
		}

		findViewById(R.id.layout_filter_gray).setOnClickListener(this);
		findViewById(R.id.layout_filter_sepia).setOnClickListener(this);
		findViewById(R.id.layout_filter_invert).setOnClickListener(this);
		findViewById(R.id.layout_filter_red).setOnClickListener(this);
		findViewById(R.id.layout_filter_none).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	/**
	 * Decodes the file twice: first only its bounds, to learn the size, then the pixels with a
	 * sample size chosen so the result roughly fits reqWidth by reqHeight.
	 */
	public Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		int height = options.outHeight;
		int width = options.outWidth;
		// RGB_565 drops alpha and uses two bytes per pixel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int inSampleSize = 1;

		// Height decides first, and the width check then replaces that value when the image is
		// still too wide. For a file 3000 wide and 1000 high with a 500 by 500 request, height
		// gives round(2.0) = 2, and 3000 / 2 = 1500 is over 500, so the sample size becomes
		// round(6.0) = 6.
		if (height > reqHeight) {
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}

		int expectedWidth = width / inSampleSize;

		if (expectedWidth > reqWidth) {

			inSampleSize = Math.round((float) width / (float) reqWidth);
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imagePath, options);
	}

	public int getFilterType() {
		return filter_type;
	}

	/**
	 * Returns the source object itself for FILTER_NONE; every other filter draws into a new
	 * ARGB_8888 bitmap of the same size.
	 */
	private Bitmap getColorFilteredBitmap(int filter_id, Bitmap source) {
		Bitmap dest;
		if (filter_id == GlobalUtils.FILTER_NONE) {
			dest = source;
		} else if (filter_id == GlobalUtils.FILTER_RED) {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint();
			// Multiplying by 0xFFFF0000 with nothing added keeps each pixel's red channel and
			// zeroes green and blue; the yellow case below keeps red and green.
			paint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0x0000));
			canvas.drawBitmap(source, 0, 0, paint);
		} else if (filter_id == GlobalUtils.FILTER_YELLOW) {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint();
			paint.setColorFilter(new LightingColorFilter(0xFFFFFF00, 0x0000));
			canvas.drawBitmap(source, 0, 0, paint);
		} else {
			dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint();
			// Sepia, grayscale, invert and any other id take their matrix from
			// GlobalUtils.getColorMatrix.
			paint.setColorFilter(new ColorMatrixColorFilter(GlobalUtils
					.getColorMatrix(filter_id)));
			canvas.drawBitmap(source, 0, 0, paint);
		}
		return dest;
	}

	// Filtered thumbnail pixels are kept only where the given bitmap is non-transparent
	public Bitmap getMaskedBitmap(int filter_type, Bitmap thumbnail) {

		video_height = 175;
		video_width = 175;

		// temp is the mask scaled from the argument, and finalresult is the image scaled from the
		// thumbnail field and then filtered.
		Bitmap temp = Bitmap.createScaledBitmap(thumbnail, video_height, video_width,
				true);
		Bitmap finalresult = Bitmap.createScaledBitmap(this.thumbnail, video_height,
				video_width, true);
		finalresult = getColorFilteredBitmap(filter_type, finalresult);

		int width = video_height;
		int height = video_width;

		int[] mask_pixel = new int[width * height];
		temp.getPixels(mask_pixel, 0, width, 0, 0, width, height);

		int[] filtered_pixel = new int[width * height];
		finalresult.getPixels(filtered_pixel, 0, width, 0, 0, width, height);

		int[] dest_pixel = new int[width * height];

		for (int i = 0; i < dest_pixel.length; i++) {
			// Only a packed ARGB value of exactly 0, which is transparent black, is cleared; a
			// transparent pixel with other colour bits keeps the filtered pixel.
			if (mask_pixel[i] == 0) {
				dest_pixel[i] = 0;
			} else {
				dest_pixel[i] = filtered_pixel[i];
			}
		}
		// A fresh ARGB_8888 bitmap holds the result, so the cleared pixels stay transparent.
		temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		temp.setPixels(dest_pixel, 0, width, 0, 0, width, height);
		return temp;

	}

	@Override
	public void onClick(View v) {
		// A chosen filter calls cancel() and the cancel button calls dismiss(). On Android only
		// cancel() reaches an OnCancelListener before closing, so such a listener can tell a
		// selection from closing with the button.
		switch (v.getId()) {
		case R.id.layout_filter_none:
			filter_type = GlobalUtils.FILTER_NONE;
			cancel();
			break;
		case R.id.layout_filter_gray:
			filter_type = GlobalUtils.FILTER_GRAYSCALE;
			cancel();
			break;
		case R.id.layout_filter_sepia:
			filter_type = GlobalUtils.FILTER_SEPIA;
			cancel();
			break;
		case R.id.layout_filter_invert:
			filter_type = GlobalUtils.FILTER_INVERT;
			cancel();
			break;
		case R.id.layout_filter_red:
			filter_type = GlobalUtils.FILTER_RED;
			cancel();
			break;
		case R.id.btnCancel:
			dismiss();
			break;
		}
	}
}
