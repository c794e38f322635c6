/*
 * Finds the app's own process in the running-process list by package name and reports whether its
 * importance is foreground.
 */
package cn.m4399.operate;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ForegroundChecker {

    /**
     * @return true when the app's process is the one in the foreground.
     */
    public static boolean isAppForeground() {
        Context context = AppContext.get();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list, or no process named after the package, counts as not in the
        // foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // The first process whose name equals the package name decides; processes with
                    // a suffixed name never match.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
