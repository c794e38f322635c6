/*
 * Wraps a full-size WebView with JavaScript and DOM storage enabled and keeps the interceptors of
 * the current load, which HtmlWebViewClient reads through the package-visible field. load stores
 * the interceptors, sets a default client only when none was set, then loads; setWebViewClient
 * records the client so a later load keeps it.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.m4399.operate.ResUtils;

/**
 * Holds the native WebView (id m4399_native_webview) and the URL interceptors of its page.
 */
public class WebViewWrapper extends FrameLayout {

    private final WebView webView;
    private WebViewClient client;
    /**
     * Replaced on every load and null when the caller gives none, so interceptors apply only to
     * the page last loaded.
     */
    UrlInterceptor[] interceptors;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setId(ResUtils.id("m4399_native_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the url; without a client set before, the owner's activity gets an HtmlWebViewClient.
     */
    public void load(String url, Dialog owner, UrlInterceptor[] interceptors) {
        this.interceptors = interceptors;
        // owner is read only here, so it may be null once a client has been set, as the
        // customer-service fragment does.
        if (client == null) setWebViewClient(new HtmlWebViewClient(owner.getOwnerActivity(), this));
        webView.loadUrl(url);
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object handler, String name) {
        webView.addJavascriptInterface(handler, name);
    }

    /**
     * Runs the script on the main thread, whichever thread calls.
     */
    public void evaluateJs(final String js) {
        // A new main-thread Handler is made per call, and the script's result is discarded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client;
        webView.setWebViewClient(client);
    }
}
