package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast of the recharge pages.
 */
public class RechargeToast {
    /**
     * @param duration In milliseconds: under 2500 a short toast, else a long one.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration < 2500 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
