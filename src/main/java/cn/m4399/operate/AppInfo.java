/*
 * Wraps the app's own PackageInfo, looked up by its package name with no flags, and exposes the
 * package name as the id and versionName as the version.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Id and version of the app, from its package info.
 */
public class AppInfo {
    private final PackageInfo info;

    private AppInfo(PackageInfo info) {
        this.info = info;
    }

    public static AppInfo from(Context context) {
        try {
            return new AppInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public String getAppId() {
        return info.packageName;
    }

    public String getAppVersion() {
        return info.versionName;
    }
}
