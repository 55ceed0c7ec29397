/*
 * Stateless button listener that dismisses the dialog it was clicked in.
 */
package app.dialog;

import android.content.DialogInterface;

// 按点击关闭对话框
public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public DismissOnClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int p2) {
        // 用户点击，关闭对话框
        dialog.dismiss();
    }
}
