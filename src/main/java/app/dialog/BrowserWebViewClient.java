/*
 * Keeps links inside the dialog's WebView: URLs beginning with "http" (https too) are loaded into
 * the same view, and the view is told not to load any other scheme. The builder passed to the
 * constructor is not stored.
 */
package app.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// 浏览器url监听器
public class BrowserWebViewClient extends WebViewClient {

    public BrowserWebViewClient(final WebViewDialogBuilder wvDialog) {}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            view.loadUrl(url);
            return false;
        }
        return true;
    }
}
