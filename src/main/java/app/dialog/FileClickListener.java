/*
 * Item-click handler of the file chooser. Directories are opened in a fresh chooser dialog. Files
 * go to the selection listener, through an overwrite confirmation first when confirmOverwrite is
 * set.
 */
package app.dialog;

import android.content.DialogInterface;

import java.io.File;

// 文件点击监听器
public class FileClickListener implements DialogInterface.OnClickListener {

    public final FileChooserDialog fileChooser;

    public FileClickListener(FileChooserDialog fc) {
        fileChooser = fc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileChooserDialog fc = fileChooser;

        // The position indexes entries because the adapter was built over that same array.
        File f = fc.fileFor(fc.entries[which].name);
        // Tests the real file, so ".." resolves to the parent directory and is navigated too.
        if (f.isDirectory()) {
            // 跳转至新目录
            fc.loadDirectory(f);
            fc.showDialog();
        } else if (fc.confirmOverwrite) {
            // 确认覆盖文件
            new OverwriteDialog(this, fc.activity, f).show();
        } else {
            // 直接选择该文件
            fc.selectionListener.onFileSelected(f);
        }
    }
}
