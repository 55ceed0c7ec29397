/*
 * Base for check-box list dialogs; subclasses fill items and handle the two callbacks.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Check-box list. items are the texts shown; choices keeps the state of every item the user
 * ticked or unticked, keyed by its text, until OK reports it.
 */
public abstract class MultiChoiceDialog extends AlertDialog.Builder {

	public CharSequence[] items;

	/**
	 * A LinkedHashMap keeps entries in the order first touched; ticking an item again overwrites
	 * its value without moving it. Untouched items have no entry.
	 */
	public Map<String, Boolean> choices = new LinkedHashMap<>();

	public abstract void onItemChecked(String text, boolean checked);

	public abstract void onChoicesConfirmed(Map<String, Boolean> choices);

	public MultiChoiceDialog(Context context) {
		super(context);
	}

}
