/*
 * Cancel handler for the file chooser that finishes the activity held by the chooser's
 * cancelCallback and then dismisses the chooser dialog. The callback must be an
 * ActivityCancelListener, or the cast throws.
 */
package app.dialog;

import android.content.DialogInterface;

import lb.myapp.lbochs.Lbochs.ActivityCancelListener;

/* 选择器对话框取消事件 */

public class ChooserCancelListener implements DialogInterface.OnCancelListener {

    public final FileChooserDialog fileChooser;

    public ChooserCancelListener(FileChooserDialog fc) {
        fileChooser = fc;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消事件,关闭当前activity
        ((ActivityCancelListener)fileChooser.cancelCallback).outer.finish();
        fileChooser.dialog.dismiss();
    }
}
