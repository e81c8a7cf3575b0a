/*
 * Stand-in for the colour picker library's dialog, which no reachable registry serves: an
 * AlertDialog with a slider for each of red, green, blue and (when made visible) alpha, starting
 * at the colour given to the constructor. getColor() returns the colour the sliders make.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog {

	private final SeekBar alpha, red, green, blue;
	private final View preview;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		alpha = addSlider(layout, Color.alpha(initialColor));
		red = addSlider(layout, Color.red(initialColor));
		green = addSlider(layout, Color.green(initialColor));
		blue = addSlider(layout, Color.blue(initialColor));
		alpha.setVisibility(View.GONE);
		preview.setBackgroundColor(getColor());
		setView(layout);
	}

	private SeekBar addSlider(LinearLayout layout, int value) {
		SeekBar slider = new SeekBar(getContext());
		slider.setMax(255);
		slider.setProgress(value);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				preview.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(slider);
		return slider;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(), blue.getProgress());
	}
}
