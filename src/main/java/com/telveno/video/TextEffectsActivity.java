/*
 * Builds a screen where the user types a title, picks one of the bundled fonts from a grid of
 * preview bitmaps, sets text and background colors with color-picker dialogs and cycles the text
 * gravity, then renders the title into the static title_image bitmap and closes. onCreate wires
 * the views and listeners, then textAsBitmap fills two parallel lists: arr_bm holds the preview
 * images shown by textAdapter, and arr_index holds the matching keys, so one grid position selects
 * the same entry in both. A grid tap stores its key in index, and txtcolor, bgcolor and index are
 * the shared state that the save branch of onClick reads when it paints the final bitmap.
 */
package com.telveno.video;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Handles every toolbar tap itself in onClick, which switches on the tapped view's id.
 */
public class TextEffectsActivity extends ActionBarActivity implements View.OnClickListener {

	private LinearLayout ll_grid;
	private GridView gv_text;
	private EditText edt_text;
	private ImageView btn_keyboard;
	private ImageView btn_font;
	private ImageView btn_text_color;
	private ImageView btn_text_bg_color;
	private ImageView btn_text_gravity_left;
	private ImageView btn_text_gravity_center;
	private ImageView btn_text_gravity_right;
	private ImageView btn_text_save;

	/**
	 * Preview bitmaps, one per font, in the same order as arr_index; textAdapter reads its count
	 * and images from this list.
	 */
	ArrayList<Bitmap> arr_bm = new ArrayList<Bitmap>();

	/**
	 * Each entry is an "R#G#B" string of decimal channels, parsed in textAsBitmap; entries pair
	 * with end_gradient by position.
	 */
	String start_gradient[] = { "101#255#166", "191#60#224", "255#182#88",
			"234#58#108", "234#58#232", "58#112#234" };

	String end_gradient[] = { "101#213#255", "223#222#156", "103#56#88",
			"234#58#232", "58#112#234", "130#92#51" };

	/**
	 * Asset font file names; an entry's position is the font index stored in the keys of arr_index
	 * and parsed back out when a font is applied.
	 */
	String ttf[] = new String[] { "burrito.ttf", "BEANTOWN.ttf",
			"ROYAL_JELLY.ttf", "bilo.ttf", "Blossom.ttf", "3998.ttf",
			"ahronbd.ttf", "avenir.ttf", "lvnm.ttf", "lvnmbd.ttf",
			"Roboto-Regular.ttf", "AbrahamLincoln.ttf", "Bigmouth.ttf",
			"DecoNeue.ttf", "impact.ttf", "Manteka.ttf", "Montserrat.ttf",
			"Roboto.ttf", "TrackItalic.ttf", };

	/**
	 * Keys parallel to arr_bm, so arr_index.get(position) belongs to the grid cell showing
	 * arr_bm.get(position).
	 */
	ArrayList<String> arr_index = new ArrayList<String>();

	/* Custom Text */
	private int txtcolor = Color.WHITE;
	private int bgcolor = Color.TRANSPARENT;
	/**
	 * Key of the last tapped grid cell; it stays null until the first tap, which the save branch
	 * handles.
	 */
	private String index;

	/**
	 * Rendered title, set only by the save branch of onClick just before finish(); static so it
	 * outlives this activity.
	 */
	public static Bitmap title_image = null;

	textAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, otherwise the framework rejects
		// the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_text_effects);

		/* Text Style */
		adapter = new textAdapter();
		ll_grid = (LinearLayout) findViewById(R.id.ll_grid);
		edt_text = (EditText) findViewById(R.id.edt_text);
		gv_text = (GridView) findViewById(R.id.gv_text);
		btn_keyboard = (ImageView) findViewById(R.id.btn_keyboard);
		btn_font = (ImageView) findViewById(R.id.btn_font);
		btn_text_color = (ImageView) findViewById(R.id.btn_text_color);
		btn_text_bg_color = (ImageView) findViewById(R.id.btn_text_bg_color);
		btn_text_gravity_left = (ImageView) findViewById(R.id.btn_text_gravity_left);
		btn_text_gravity_center = (ImageView) findViewById(R.id.btn_text_gravity_center);
		btn_text_gravity_right = (ImageView) findViewById(R.id.btn_text_gravity_right);
		btn_text_save = (ImageView) findViewById(R.id.btn_text_save);

		gv_text.setAdapter(adapter);

		// Fills the grid with one "ABC" preview per font at 35px; the returned bitmap is not
		// needed here, only the side effect on arr_bm and arr_index.
		textAsBitmap("ABC", 35f);

		edt_text.setTextSize(25f);
		edt_text.setTextColor(txtcolor);

		btn_keyboard.setOnClickListener(this);
		btn_font.setOnClickListener(this);
		btn_text_color.setOnClickListener(this);
		btn_text_bg_color.setOnClickListener(this);
		btn_text_gravity_left.setOnClickListener(this);
		btn_text_gravity_center.setOnClickListener(this);
		btn_text_gravity_right.setOnClickListener(this);
		btn_text_save.setOnClickListener(this);

		gv_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The key is stored even when the field is empty, so a font picked before typing
				// still takes effect when the title is saved.
				index = arr_index.get(position);

				if (!edt_text.getText().toString().equals("")) {

					// The font index is the part of the key before "#"; for the key "3#0",
					// substring(0, 1) gives "3", selecting ttf[3].
					Typeface tf = Typeface.createFromAsset(
							getAssets(),
							ttf[Integer.parseInt(index.substring(0,
									index.indexOf("#")))]);
					edt_text.setTypeface(tf);
				}
			}
		});
	}

	/**
	 * Renders text once per font in ttf, appending each bitmap to arr_bm and its key to arr_index,
	 * and returns the bitmap of the last font. Every pass uses gradient 0, so all previews share
	 * one gradient and every key ends in "#0".
	 */
	public Bitmap textAsBitmap(String text, float textSize) {

		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Bitmap myBitmap = null;
		for (int j = 0; j < ttf.length; j++) {

			String start = start_gradient[0];
			String end = end_gradient[0];

			// Splits each "R#G#B" string at its first and last "#": for "101#255#166" that gives
			// "101", "255" and "166", so the color is rgb(101, 255, 166). The gradient runs
			// vertically from y=0 to y=40, and CLAMP holds the end color beyond that.
			LinearGradient linearGradient = new LinearGradient(0f, 0f, 0f,
					40f, Color.rgb(Integer.parseInt(start.substring(0,
							start.indexOf("#"))), Integer.parseInt(start
							.substring(start.indexOf("#") + 1,
									start.lastIndexOf("#"))), Integer
							.parseInt(start.substring(
									start.lastIndexOf("#") + 1,
									start.length()))), Color.rgb(Integer
							.parseInt(end.substring(0, end.indexOf("#"))),
							Integer.parseInt(end.substring(
									end.indexOf("#") + 1,
									end.lastIndexOf("#"))), Integer
									.parseInt(end.substring(
											end.lastIndexOf("#") + 1,
											end.length()))),
					Shader.TileMode.CLAMP);

			// With a shader set, the gradient supplies the fill and this color's alpha is what
			// remains in effect.
			paint.setColor(Color.BLACK);
			paint.setShader(linearGradient);
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
			Typeface tf = Typeface.createFromAsset(getAssets(), ttf[j]);
			paint.setTypeface(tf);
			paint.setTextAlign(Paint.Align.LEFT);
			// Rounds the measured width to whole pixels, e.g. 87.6 becomes 88.
			int textWidth = (int) (paint.measureText(text) + 0.5f); // round
			// Example: ascent -26.2 gives baseline 26; with descent 6.9 the height is (int)(26 +
			// 6.9 + 0.5) = 33, so the glyphs fit from top to bottom.
			float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is
																// negative
			int height = (int) (baseline + paint.descent() + 0.5f);
			myBitmap = Bitmap.createBitmap(textWidth, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(myBitmap);
			canvas.drawText(text, 0, baseline, paint);
			arr_bm.add(myBitmap);
			// key is "<font index>#<gradient index>"
			arr_index.add(j + "#" + 0);
			// Called once per font, so the grid refreshes as each preview is added.
			adapter.notifyDataSetChanged();

		}

		return myBitmap;
	}

	/**
	 * Closes the screen only when the field holds text, without rendering title_image; otherwise
	 * it shows a prompt.
	 */
	public void save(View v) {

		if (!edt_text.getText().toString().equals("")) {

			finish();

		} else {

			Toast.makeText(this, "Please type new title.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_keyboard:

			// Every branch resets all toolbar icons and then marks its own button with the
			// selected (_c or pressed) drawable.
			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_c);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			showSoftKeyboard(edt_text);

			break;

		case R.id.btn_font:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_c);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			hidekeyboard();

			// Tapping the font button toggles the font grid between shown and gone.
			if (ll_grid.isShown()) {

				ll_grid.setVisibility(View.GONE);

			} else {

				ll_grid.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.btn_text_color:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_c);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			hidekeyboard();

			// Ok stores the picked color in txtcolor, which also colors the saved bitmap; the
			// negative button resets it to white, the starting color.
			final ColorPickerDialog dialog = new ColorPickerDialog(this,
					Color.WHITE);
			dialog.setTitle("Text Color");
			dialog.setAlphaSliderVisible(true);

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialg, int which) {

							txtcolor = dialog.getColor();
							edt_text.setTextColor(txtcolor);

						}
					});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Remove Text Color",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialg, int which) {

							txtcolor = Color.WHITE;
							edt_text.setTextColor(txtcolor);
						}
					});

			dialog.show();

			break;

		case R.id.btn_text_bg_color:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_c);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			hidekeyboard();

			// Ok stores the pick in bgcolor; the negative button sets it back to TRANSPARENT,
			// which makes the save branch skip the background fill.
			final ColorPickerDialog dialog_bg = new ColorPickerDialog(this,
					0xFF003BFF);
			dialog_bg.setTitle("Text Background Color");
			dialog_bg.setAlphaSliderVisible(true);

			dialog_bg.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							bgcolor = dialog_bg.getColor();
							edt_text.setBackgroundColor(bgcolor);

						}
					});

			dialog_bg.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					"Remove Background",
					new DialogInterface.OnClickListener() {

						@SuppressLint("ResourceAsColor")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bgcolor = Color.TRANSPARENT;
							edt_text.setBackgroundColor(bgcolor);
						}
					});

			dialog_bg.show();

			break;

		case R.id.btn_text_gravity_left:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left
					.setImageResource(R.drawable.ic_text_left_pressed);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			hidekeyboard();

			// The three gravity buttons form a cycle in which only one is visible at a time: this
			// one switches the text to CENTER and reveals the center button.
			edt_text.setGravity(Gravity.CENTER);

			btn_text_gravity_left.setVisibility(View.GONE);
			btn_text_gravity_center.setVisibility(View.VISIBLE);
			btn_text_gravity_right.setVisibility(View.GONE);
			break;

		case R.id.btn_text_gravity_center:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_text_center_pressed);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			hidekeyboard();

			// Switches the text to RIGHT and reveals the right button, the next step in the cycle.
			edt_text.setGravity(Gravity.RIGHT);

			btn_text_gravity_left.setVisibility(View.GONE);
			btn_text_gravity_center.setVisibility(View.GONE);
			btn_text_gravity_right.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_text_gravity_right:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_text_left_pressed);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_normal);

			hidekeyboard();

			// Switches the text back to LEFT and reveals the left button, closing the cycle.
			edt_text.setGravity(Gravity.LEFT);

			btn_text_gravity_left.setVisibility(View.VISIBLE);
			btn_text_gravity_center.setVisibility(View.GONE);
			btn_text_gravity_right.setVisibility(View.GONE);
			break;

		case R.id.btn_text_save:

			btn_keyboard.setImageResource(R.drawable.ic_custom_text_edit_n);
			btn_font.setImageResource(R.drawable.ic_custom_text_font_n);
			btn_text_color.setImageResource(R.drawable.ic_custom_text_color_n);
			btn_text_bg_color.setImageResource(R.drawable.ic_custom_text_bg_n);
			btn_text_gravity_left.setImageResource(R.drawable.ic_gravity_left);
			btn_text_gravity_center
					.setImageResource(R.drawable.ic_gravity_center);
			btn_text_gravity_right.setImageResource(R.drawable.ic_gravity_right);
			btn_text_save
					.setImageResource(R.drawable.ib_text_edit_confirm_pressed);

			hidekeyboard();

			// Empty text is kept out, since it would measure to zero width and Bitmap.createBitmap
			// rejects a zero width.
			if (edt_text.getText().toString().length() > 0) {

				Paint paint = new Paint();
				// The saved title is drawn at 50px in txtcolor, larger than the 35px grid previews
				// and with no gradient shader.
				paint.setTextSize(50);

				paint.setColor(txtcolor);
				paint.setSubpixelText(true);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(1);
				try {

					// Applies the font from the last grid tap, parsed from index the same way as
					// in onItemClick.
					Typeface tf = Typeface
							.createFromAsset(
									getAssets(),
									ttf[Integer.parseInt(index.substring(0,
											index.indexOf("#")))]);
					paint.setTypeface(tf);

				} catch (NullPointerException e) {
					// no font chosen yet: keep the default typeface
				}

				paint.setTextAlign(Paint.Align.LEFT);
				int textWidth = (int) (paint.measureText(edt_text.getText()
						.toString()) + 0.5f); // round
				float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is negative

				int height = (int) (baseline + paint.descent() + 0.5f);
				// Sized exactly to the text with the same rounding as textAsBitmap, so the bitmap
				// has no padding around the glyphs.
				title_image = Bitmap.createBitmap(textWidth, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(title_image);
				// Color.TRANSPARENT is the starting value, and in that case the background stays
				// fully transparent.
				if (bgcolor != Color.TRANSPARENT) {

					canvas.drawColor(bgcolor);

				}

				canvas.drawText(edt_text.getText().toString(), 0, baseline,
						paint);

				// title_image is fully drawn before the activity closes.
				finish();

			} else {

				Toast.makeText(getApplicationContext(),
						" Please Enter the text", Toast.LENGTH_SHORT).show();

			}

			break;

		default:
			break;
		}
	}

	public void showSoftKeyboard(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard as a non-forced request, so the system may decline
		// it.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

	}

	public void hidekeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the edit field's window token, so this hides the keyboard of the window that holds
		// edt_text.
		imm.hideSoftInputFromWindow(edt_text.getWindowToken(), 0);
	}

	/**
	 * Feeds arr_bm into the font grid; getItem and getItemId both return the position, which
	 * onItemClick uses to look up arr_index.
	 */
	public class textAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arr_bm.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Builds a fresh ImageView on each call and stretches the preview with FIT_XY within
			// wrap-content bounds.
			ImageView iv = new ImageView(TextEffectsActivity.this);

			iv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageBitmap(arr_bm.get(position));
			return iv;

		}

	}

}
