/*
 * Neutral-button handler of the file chooser that flips multi-select mode. It reloads currentDir
 * under the new filter, which lists directories only in multi-select mode, and reshows the dialog
 * with its buttons updated.
 */
package app.dialog;

import android.content.DialogInterface;

/* 多选对话框监听器 */

public class MultiSelectToggleListener implements DialogInterface.OnClickListener {

    public final FileChooserDialog fileChooser;

    public MultiSelectToggleListener(FileChooserDialog fc) {
        fileChooser = fc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 多选模式开关
        fileChooser.multiSelect = !fileChooser.multiSelect;
        fileChooser.loadDirectory(fileChooser.currentDir);
        fileChooser.showDialog();
    }
}
