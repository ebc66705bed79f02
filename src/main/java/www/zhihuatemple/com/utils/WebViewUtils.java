/*
 * Applies one set of WebView settings and a WebViewClient to the given WebView.
 */
package www.zhihuatemple.com.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 的通用设置
 */
public class WebViewUtils {

    /**
     * 打开 JavaScript，UTF-8，页面适应宽度；链接在本 WebView 内打开
     */
    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A wide viewport plus overview mode lays a page out at its declared width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Returning false lets this WebView load the clicked URL itself instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }
}
