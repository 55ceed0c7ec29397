package app.dialog;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final SeekBarDialog dialog;

	public SeekBarDialog currentDialog;

	public ConfirmClickListener(SeekBarDialog dialog) {
		this.dialog = dialog;
		this.currentDialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports the position of current within values, or current itself when values is null.
		this.dialog.onValueSet(
				this.dialog.indexOf(currentDialog.current));
	}

}
