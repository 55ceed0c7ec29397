/*
 * Negative-button handler of the file chooser. It advances rootIndex with wrap-around, loads that
 * root directory and shows a fresh chooser dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

/* 转到下一个根目录监听器 */

public class CycleRootListener implements DialogInterface.OnClickListener {

    public final FileChooserDialog fileChooser;

    public CycleRootListener(FileChooserDialog fc) {
        fileChooser = fc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 跳转至下一个根目录
        fileChooser.rootIndex = (fileChooser.rootIndex + 1) % fileChooser.rootNames.length;
        // A null root falls back to external storage; with the single default root, (0 + 1) % 1 is
        // 0, so this reloads the home directory.
        File startDir = fileChooser.rootDirs[fileChooser.rootIndex];
        if (startDir == null) startDir = Environment.getExternalStorageDirectory();
        fileChooser.loadDirectory(startDir);
        fileChooser.showDialog();
    }
}
