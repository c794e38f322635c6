package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Shows the text on the main thread, so callers on any thread may use it.
     */
    public static void show(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
