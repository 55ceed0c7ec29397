/*
 * Base builder for a single-line text input dialog with optional numeric rules. The positive
 * button runs InputConfirmListener, which calls validate and then onSubmit or sets keepOpen.
 * create sets the numeric keyboard type and installs a dismiss listener that reshows the dialog
 * once when keepOpen is set.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

// 对话框构建器
public abstract class InputDialogBuilder extends AlertDialog.Builder {

    public EditText input;

    public boolean numeric;
    public boolean allowDecimal, allowSigned;
    public boolean hasRange;
    /**
     * Inclusive bounds, checked only when hasRange is set.
     */
    public int minValue, maxValue;

    // 输入不合法时，关闭后重新显示对话框
    public boolean keepOpen;
    /**
     * Kept so the dismiss listener can show this same dialog again.
     */
    public AlertDialog dialog;

    /**
     * Leaves allowDecimal and allowSigned untouched, while setNumeric clears hasRange; call
     * setNumeric first and setRange second to keep both.
     */
    public AlertDialog.Builder setRange(int min, int max) {
        numeric = true;
        hasRange = true;
        minValue = min;
        maxValue = max;
        return this;
    }

    public AlertDialog.Builder setNumeric(boolean allowDecimal, boolean allowSigned) {
        numeric = true;
        this.allowDecimal = allowDecimal;
        this.allowSigned = allowSigned;
        this.hasRange = false;
        return this;
    }

    public abstract void onSubmit(String value);

    public InputDialogBuilder(Context context, String initial) {
        super(context);
        input = new EditText(context);
        if(initial != null) {
            input.setText(initial);
            input.setSelection(input.length());
        }
        // 单行文本
        input.setMaxLines(1);
        //设置输入框
        this.setView(input);
        // 点击"确定"的监听器
        this.setPositiveButton("确定", new InputConfirmListener(this));
    }



    // 验证消息，出错时返回消息
    public String validate(String s) {
        // Only a ranged value is parsed. Without a range any text passes, and the numeric input
        // type alone restricts the keyboard.
        try {
            if(numeric) {
                // 替换<,>为.符号
                if(allowDecimal) s = s.replace(",", ".");
                // 如有范围，则限制出错范围
                if(hasRange) {
                    // With range 1..10, "12" fails the bounds and "abc" or "1,5" (sent on as
                    // "1.5") throw NumberFormatException, because parseInt takes integers only.
                    int value = Integer.parseInt(s);
                    if(value < minValue || value > maxValue)
                        return "值必须要 >=" + minValue + " 并且 <=" + maxValue;
                }
            }
        } catch (NumberFormatException e) {
            return "数字格式错误";
        }
        // 合法
        return null;
    }

    @Override public AlertDialog create() {

        if(numeric) {
            int inputType = InputType.TYPE_CLASS_NUMBER;
            // The flags are OR-ed onto TYPE_CLASS_NUMBER, so decimal and signed can be combined.
            if(allowDecimal) inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            if(allowSigned) inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            this.input.setInputType(inputType);
        }

        // The button click dismisses the dialog; resetting keepOpen before show means only the
        // next invalid submit reopens it.
        dialog = super.create();
        // 关闭时如输入不合法则重新显示
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface p1) {
                    // 未合法则不关闭
                    if (keepOpen) {
                        keepOpen = false;
                        dialog.show();
                    }
                }
            });
        return dialog;
    }
}
