package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;

import cn.m4399.operate.BridgeHost;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.component.webview.WebViewWrapper;

/**
 * Dialog showing a web page, with the page bridge added; the layout holds a WebViewWrapper
 * with id m4399_ope_id_webview.
 */
public abstract class HtmlDialog extends AbsDialog {

    protected WebViewWrapper webView;
    protected String currentUrl;

    public HtmlDialog(Activity activity, String url, int position, AbsDialog.Builder builder) {
        super(activity, builder);
        this.currentUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads after every initViews has added its interfaces and web view client.
        webView.load(currentUrl, this, urlInterceptors());
    }

    @Override
    protected void initViews() {
        webView = (WebViewWrapper) findViewById(ResUtils.id("m4399_ope_id_webview"));
        webView.addJsInterface(new BridgeHost(getContext(), webView), "m4399Bridge");
    }

    protected UrlInterceptor[] urlInterceptors() {
        return null;
    }
}
