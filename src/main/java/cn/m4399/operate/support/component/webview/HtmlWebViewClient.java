/*
 * Decides where a link the page follows goes: the first interceptor whose prefix the URL starts
 * with handles it, an http or https URL loads in the web view, and any other scheme is opened as a
 * view intent from the activity.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Logger;

/**
 * Hands a URL to the interceptor whose prefix it starts with, and other than http(s) URLs to
 * the app that views them.
 */
public class HtmlWebViewClient extends WebViewClient {

    private final Activity activity;
    private final WebViewWrapper wrapper;

    public HtmlWebViewClient(Activity activity, WebViewWrapper wrapper) {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (wrapper.interceptors != null) {
            for (UrlInterceptor interceptor : wrapper.interceptors) {
                if (url.startsWith(interceptor.prefix())) {
                    interceptor.intercept(view, url);
                    return true;
                }
            }
        }
        // The bare http prefix covers both http and https, so those stay in the page; a URL such
        // as tel:123 goes on to the intent.
        if (url.startsWith("http")) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.warn("No app views %s", url);
        }
        return true;
    }
}
