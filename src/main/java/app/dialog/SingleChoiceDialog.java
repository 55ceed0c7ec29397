/*
 * Builds a single-choice alert that displays one array and reports picks from another by position;
 * each tap calls onChoiceSelected with the chosen label and closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class SingleChoiceDialog extends AlertDialog.Builder {
	public CharSequence[] items;
	public CharSequence[] values;
	
	public SingleChoiceDialog(Context context) {
		super(context);
	}
	
	public abstract void onChoiceSelected(String item);
	
	public AlertDialog.Builder setChoices(CharSequence[] choices, CharSequence initialChoice) {
		return setChoicesWithSelected(choices, null, initialChoice);
	}
	
	/**
	 * initialChoice is matched against choices, and no match or null checks nothing (-1). The list
	 * shows values, or choices when that is null, so choices must be at least as long.
	 */
	public AlertDialog.Builder setChoicesWithSelected(CharSequence[] choices, CharSequence[] values, CharSequence initialChoice) {
		this.items = choices;
		this.values = values != null ? values : choices;
		
		int selected = -1;
		
		if (initialChoice != null) {
			for (int i = 0; i < choices.length; i++) {
				if (choices[i].equals(initialChoice)) {
					selected = i;
					break;
				}
			}
		}
		
		return setSingleChoiceItems(this.values, selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onChoiceSelected(items[which].toString());
				dialog.dismiss();
			}
		});
	}
}
