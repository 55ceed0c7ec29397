/*
 * Positive-button handler of InputDialogBuilder. It validates the typed text. An error message is
 * shown in a red toast with white text, and keepOpen is set so the dismiss listener reopens the
 * dialog. A valid value goes to onSubmit.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

// 提交数据监听器
public class InputConfirmListener implements DialogInterface.OnClickListener {

    public final InputDialogBuilder dialog;

    public InputConfirmListener(InputDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        String value = dialog.input.getText().toString();
        if(value == null)
            value = "";

        // validate returns null for an accepted value and a message otherwise.
        String error = dialog.validate(value);
        if(error != null) {
            // 有错误
            // Toast用于显示错误消息
            Toast toast = Toast.makeText(dialog.getContext(), error, Toast.LENGTH_LONG);
            // 使用反色去增强视觉效果
            toast.getView().setBackgroundColor(Color.RED);
            ((TextView)toast.getView().findViewById(android.R.id.message)).setTextColor(Color.WHITE);
            toast.show();

            // 阻止对话框关闭
            dialog.keepOpen = true;
        } else {
            // 获得允许值，传递给子对话框
            dialog.onSubmit(value);
        }
    }
}
