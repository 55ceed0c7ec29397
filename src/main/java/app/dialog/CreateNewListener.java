/*
 * Starts folder creation from the file chooser: a button click opens a name prompt tied to the
 * same chooser, and that prompt makes the folder.
 */
package app.dialog;

import android.content.DialogInterface;

/* 新文件夹按钮监听器 */

public class CreateNewListener implements DialogInterface.OnClickListener {

    /**
     * The chooser handed over as the prompt's outer instance; the prompt reads its current
     * directory and reopens it.
     */
    public final FileChooserDialog fileChooser;

    public CreateNewListener(FileChooserDialog fc) {
        fileChooser = fc;
    }

    /**
     * Asks for a name; the folder is made in the current directory by FileChooserInputHandler.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new FileChooserInputHandler(this).show();
    }
}
