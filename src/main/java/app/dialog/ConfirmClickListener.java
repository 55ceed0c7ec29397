/*
 * Handles the confirm button for two kinds of dialog. A seek-bar dialog gets its current value,
 * mapped through indexOf, passed to onValueSet. A multi-choice dialog gets its choices passed to
 * onChoicesConfirmed.
 */
package app.dialog;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final SeekBarDialog dialog;

	public SeekBarDialog currentDialog;

	public MultiChoiceDialog choiceDialog;

	public ConfirmClickListener(SeekBarDialog dialog) {
		this.dialog = dialog;
		this.currentDialog = dialog;
	}

	public ConfirmClickListener(MultiChoiceDialog dialog) {
		this.dialog = null;
		this.choiceDialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A check-box list reports the choices made in it.
		if (choiceDialog != null) {
			choiceDialog.onChoicesConfirmed(choiceDialog.choices);
			return;
		}
		// Reached only through the seek-bar constructor, where dialog and currentDialog are the
		// same object. The multi-choice constructor leaves dialog null.
		this.dialog.onValueSet(
				this.dialog.indexOf(currentDialog.current));
	}

}
