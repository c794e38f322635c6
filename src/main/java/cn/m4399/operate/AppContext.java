package cn.m4399.operate;

import android.content.Context;

/**
 * Holds the application context, set by the SDK's start.
 */
public class AppContext {
    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        AppContext.context = context.getApplicationContext();
    }
}
