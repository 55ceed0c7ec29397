/*
 * Dialog click listener that finishes the activity given at construction, whichever dialog or
 * button fired the click.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinishListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ActivityFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        // finish activity
        activity.finish();
    }
}
