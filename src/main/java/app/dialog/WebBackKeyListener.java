package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

// 浏览器返回事件监听器
public class WebBackKeyListener implements DialogInterface.OnKeyListener {

    public final WebViewDialogBuilder webDialog;

    public WebBackKeyListener(WebViewDialogBuilder wd) {
        this.webDialog = wd;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is always consumed, so it never closes the dialog. It steps back once, on release,
        // only when there is history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && webDialog.webView.canGoBack()) {
                webDialog.webView.goBack();
            }
            return true;
        }
        return false;
    }
}
