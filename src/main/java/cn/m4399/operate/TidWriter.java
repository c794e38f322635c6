package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the tid of an app version in the preferences "m4399_tid": keys "appId_version" and
 * "appId_version_extra". What is saved is written on close.
 */
public class TidWriter {
    static final String PREFS_NAME = "m4399_tid";

    private final SharedPreferences.Editor editor;

    public TidWriter(Context context) {
        this.editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    public void save(String appId, String appVersion, String tid, String extra) {
        String key = appId + "_" + appVersion;
        editor.putString(key, tid).putString(key + "_extra", extra);
    }

    public void close() {
        editor.apply();
    }
}
