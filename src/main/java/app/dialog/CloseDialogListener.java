/*
 * Button listener that simply dismisses the clicked dialog; the builder passed to the constructor
 * is ignored.
 */
package app.dialog;

import android.content.DialogInterface;

// 关闭对话框监听器
public class CloseDialogListener implements DialogInterface.OnClickListener {

    public CloseDialogListener(final WebViewDialogBuilder wvDialog) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 用户点击，关闭对话框
        dialog.dismiss();
    }
}
