package cn.m4399.operate.extension.index;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

/**
 * Page interface telling that a complaint was committed; the listener runs on the main thread.
 */
@Keep
public class ComplaintsJSHandler {

    public interface Listener {
        void onCommitted();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onCommitted() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCommitted();
            }
        });
    }
}
