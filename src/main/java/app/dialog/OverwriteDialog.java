/*
 * Overwrite confirmation for a chosen file. "Yes" reports the file to the chooser's selection
 * listener, while "No" or a cancel reopens the chooser.
 */
package app.dialog;

import android.content.Context;

import java.io.File;

public class OverwriteDialog extends FileChooserDialog.OverwriteConfirmBuilder {

    public final File file;
    public final FileClickListener outer;

    public OverwriteDialog(FileClickListener fcl, Context context, File f) {
        // 非静态内部类需要外部实例
        fcl.fileChooser.super(context);
        this.outer = fcl;
        file = f;
    }

    /**
     * On "No" the chooser is shown again without reloading, so it keeps the current directory.
     */
    @Override public void onConfirmed(boolean ok) {
        if (ok)
            outer.fileChooser.selectionListener.onFileSelected(file);
        else
            outer.fileChooser.showDialog();
    }

    @Override public void onCancelled() {
        outer.fileChooser.showDialog();
    }
}
