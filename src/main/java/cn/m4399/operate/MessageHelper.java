package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;

public class MessageHelper {

    /**
     * Shows a plain message dialog with an OK button, on the main thread.
     */
    public static void show(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityCheck.isAlive(activity)) return;
                new AlertDialog.Builder(activity)
                    .setMessage(resId)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        });
    }
}
