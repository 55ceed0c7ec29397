/*
 * Builds an alert dialog with a seek bar above a bold label and a confirm button. The confirm
 * button reports the chosen value through the abstract onValueSet.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public abstract class SeekBarDialog extends AlertDialog.Builder {

	public int min;

	public int current;

	public int[] values;

	public abstract void onValueSet(int value);

	public SeekBarDialog(Context context, int min, int max,
			int current) {
		super(context);

		this.min = min;
		this.current = current;

		SeekBar seekBar = new SeekBar(getContext());
		// The bar always starts at zero, so the range is shifted down by min. For example, min 5,
		// max 20 and current 8 give max 15 and progress 3.
		seekBar.setMax(max - min);
		seekBar.setProgress(current - min);

		TextView textView = new TextView(getContext());
		textView.setTextAppearance(android.R.style.TextAppearance_Large);
		textView.setTypeface(null, Typeface.BOLD);
		// Subclass fields are not yet set while this constructor runs, so values is null here and
		// the label shows current itself.
		textView.setText("   " + indexOf(current));

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(seekBar);
		linearLayout.addView(textView);
		setView(linearLayout);

		seekBar.setOnSeekBarChangeListener(
				new SeekBarListener(this, textView));
		setPositiveButton("确定",
				new ConfirmClickListener(this));

	}

	/**
	 * Finds the position of a value in values. A null array passes the value through unchanged,
	 * and a value not in the array gives 0.
	 */
	public int indexOf(int object) {
		if (values == null) {
			return object;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == object) {
				return i;
			}
		}
		return 0;
	}

}
