package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

/**
 * Handles the URLs that start with its prefix instead of the web view loading them.
 */
public interface UrlInterceptor {

    void intercept(WebView view, String url);

    String prefix();
}
