/*
 * Click handler that saves the EditConfig's config file whenever the view it is attached to is
 * clicked.
 */
package app.disk.dialog;

import android.view.View;

import lb.myapp.lbochs.EditConfig;

public class EditConfigClickListener implements View.OnClickListener {
    public final EditConfig editConfig;

    public EditConfigClickListener(EditConfig editConfig) {
        this.editConfig = editConfig;
    }

    @Override
    public void onClick(View v) {
        editConfig.saveConfigFile();
    }
}
