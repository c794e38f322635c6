package cn.m4399.operate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.support.component.webview.WebViewWrapper;

/**
 * The page bridge of a web view. A page posts a message such as
 * {"type": "toast", "args": {"content": ..., "duration": ms}, "callbackId": "onToast"} or
 * {"name": "tid('tid', 'T1', 'E1');mc.senior.user.list()"}; the result reaches
 * window[callbackId]({"code": code}).
 */
public class BridgeHost {
    final Context context;
    private final WebViewWrapper webView;

    public BridgeHost(Context context, WebViewWrapper webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        try {
            JSONObject raw = new JSONObject(message);
            StateEnum state = new StateEnum(raw);
            if ("toast".equals(state.type)) {
                new Handler(Looper.getMainLooper()).post(new ToastTask(this, state));
            }
            Logger.debug("Bridge commands: %s", BridgeCommand.parseAll(raw).size());
        } catch (JSONException e) {
            Logger.warn("Bad bridge message: %s", message);
        }
    }

    void sendResult(String callbackId, int code) throws JSONException {
        webView.evaluateJs("javascript:window." + callbackId + "(" + new JSONObject().put("code", code) + ");");
    }
}
