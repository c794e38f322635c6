/*
 * Thin wrapper over android.util.Log that writes all SDK output under one tag with printf-style
 * formatting.
 */
package cn.m4399.operate;

import android.util.Log;

/**
 * SDK log, written to {@link Log} under one tag.
 */
public class Logger {
    private static final String TAG = "m4399_operate";

    /**
     * Follows the platform's loggable level for the tag, so debug output can be turned on for this
     * tag alone.
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void verbose(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void trace(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /**
     * Short alias that forwards to error.
     */
    public static void e(String format, Object... args) {
        error(format, args);
    }

    private static String format(String format, Object... args) {
        // With no arguments the format string is returned as is, so a message holding a literal %
        // is logged without going through String.format.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
