/*
 * Dialog builder whose content is a WebView on the given URL, with zoom controls, JavaScript and
 * overview-mode layout enabled. Links are handled by BrowserWebViewClient. Back is handled by
 * WebBackKeyListener, which steps back through history and never closes the dialog. The "关闭"
 * button dismisses it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import java.net.URL;

// WebView对话框构建器
public class WebViewDialogBuilder extends AlertDialog.Builder {

    public URL url;

    public WebView webView;

    public WebViewDialogBuilder(Context context, String title, final URL url) {
        super(context);
        this.url = url;
        setTitle(title);

        webView = new WebView(context);

        // 启用缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // Shows the on-screen zoom buttons as well as pinch zoom.
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // 启用js
        webView.getSettings().setJavaScriptEnabled(true);
        // 合理布局 自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        // 允许file://页面中的脚本访问其他file://地址
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        // 加载带scheme的url
        webView.loadUrl(this.url.toString());
        // 初始缩放100%
        webView.setInitialScale(100);
        // 新的browser客户端
        webView.setWebViewClient(new BrowserWebViewClient(this));

        this.setView(webView);
        // Back is consumed here, so the close button is the way to dismiss the dialog.
        this.setOnKeyListener(new WebBackKeyListener(this));
        this.setNegativeButton("关闭", new CloseDialogListener(this));
    }
}
