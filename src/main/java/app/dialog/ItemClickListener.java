/*
 * Records each check-box tick of a MultiChoiceDialog under the item's text in choices, then
 * reports the change to the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public class ItemClickListener implements DialogInterface.OnMultiChoiceClickListener {

	public final MultiChoiceDialog dialog;

	public ItemClickListener(MultiChoiceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface p1, int which, boolean isChecked) {
		String text = dialog.items[which].toString();
		// Stored before the callback, so onItemChecked already sees the new state in choices.
		dialog.choices.put(text, isChecked);
		dialog.onItemChecked(text, isChecked);
	}

}
