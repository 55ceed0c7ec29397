/*
 * Shows toasts and one-button dialogs, and writes error log lines for the activity it was built
 * with. Every visible call is wrapped in runOnUiThread, so engine callbacks from other threads can
 * call in directly. The static field holds the most recently built instance. All toast variants go
 * through one private helper, which swaps in a styled text view only when a colour is given.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

// 显示提示消息和对话框; every call may come from any thread and runs on the UI thread
public class GuiMessages {

    // The one instance, reached by the engine callbacks
    public static GuiMessages messages;

    public final Activity activity;

    // Made before the window exists, so nothing here touches it
    public GuiMessages(Activity activity) {
        this.activity = activity;
        // Each new instance replaces the static one, so callbacks always reach the last activity
        // that built one.
        messages = this;
    }

    // Toast; -1 for a colour keeps the default look
    public void showMessage(String msg, boolean longDuration, int background, int textColor) {
        // The flag only chooses between the two Toast constants; other durations go through
        // showToast.
        toast(msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, background, textColor);
    }

    // Plain short toast
    public void showMessage(String msg) {
        toast(msg, Toast.LENGTH_SHORT, -1, -1);
    }

    // Dialog with one OK button; the listener may be null
    public void showMessage(final String msg, final DialogInterface.OnClickListener listener) {
        // Posted to the UI thread because an AlertDialog must be built and shown there; msg and
        // listener are final so the Runnable can capture them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton("确定", listener)
                        .show();
            }
        });
    }

    // 错误: red toast with white text, as for invalid input
    public void showError(String msg) {
        toast(msg, Toast.LENGTH_LONG, Color.RED, Color.WHITE);
    }

    // Message dialog asked by the engine; the second argument is not used
    public void showDialog(String msg, int type) {
        showMessage(msg, null);
    }

    // Toast asked by the engine, with its duration
    public void showToast(String msg, int duration) {
        // The engine's duration goes to Toast.makeText unchanged, so it should be one of the Toast
        // length constants.
        toast(msg, duration, -1, -1);
    }

    // Writes to the Android log only (config errors, from any thread); the throwable may be null
    public void log(String msg, Throwable error) {
        // The tag is the activity's simple class name; String.valueOf turns a null message into
        // the text "null" rather than failing.
        Log.e(activity.getClass().getSimpleName(), String.valueOf(msg), error);
    }

    private void toast(String msg, final int duration, final int background, final int textColor) {
        // Made before posting, so a null msg shows as "null" and the Runnable captures a fixed
        // string.
        final String text = String.valueOf(msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, text, duration);
                // With a colour, the toast shows an own text view
                if (background != -1 || textColor != -1) {
                    TextView view = new TextView(activity);
                    view.setText(text);
                    view.setGravity(Gravity.CENTER);
                    // 12 dp converted to pixels: at density 2 this gives 24 px left and right and
                    // 12 px top and bottom.
                    int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
                    view.setPadding(pad, pad / 2, pad, pad / 2);
                    if (background != -1) view.setBackgroundColor(background);
                    if (textColor != -1) view.setTextColor(textColor);
                    toast.setView(view);
                }
                toast.show();
            }
        });
    }
}
