/*
 * Mirrors a seek bar into a SeekBarDialog: every progress change updates the dialog's current
 * value and relabels the text view.
 */
package app.dialog;

import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public final SeekBarDialog dialog;

	public final TextView textView;

	public SeekBarListener(SeekBarDialog dialog, TextView textView) {
		this.dialog = dialog;
		this.textView = textView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is offset by min, so current goes back to min + progress.
		dialog.current = dialog.min + progress;
		// Example: min 2 and progress 3 give current 5, and the label shows indexOf(5) after three
		// spaces.
		textView.setText("   " + dialog.indexOf(dialog.current));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
