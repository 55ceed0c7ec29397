/*
 * Positive-button handler in multi-select mode that reports the directory being browsed to the
 * chooser's selection listener.
 */
package app.dialog;

import android.content.DialogInterface;

/* 选择当前目录监听器 */

public class SelectCurrentListener implements DialogInterface.OnClickListener {

    public final FileChooserDialog fileChooser;

    public SelectCurrentListener(FileChooserDialog fc) {
        fileChooser = fc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 选择当前的文件夹
        fileChooser.selectionListener.onFileSelected(fileChooser.currentDir);
    }
}
