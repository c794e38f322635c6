/*
 * Looks up resource ids by name and type in the running app's package at run time, and reads
 * strings and drawables by id, through the context held in AppContext.
 */
package cn.m4399.operate;

import android.graphics.drawable.Drawable;

/**
 * Finds the SDK's resources by name, so the SDK needs no generated R class.
 */
public class ResUtils {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so every lookup here
     * yields 0 for a misspelt name.
     */
    private static int find(String name, String type) {
        return AppContext.get().getResources().getIdentifier(name, type, AppContext.get().getPackageName());
    }

    public static int stringId(String name) {
        return find(name, "string");
    }

    public static int string(String name) {
        return stringId(name);
    }

    public static int drawableId(String name) {
        return find(name, "drawable");
    }

    public static int id(String name) {
        return find(name, "id");
    }

    public static int layout(String name) {
        return find(name, "layout");
    }

    public static int anim(String name) {
        return find(name, "anim");
    }

    /**
     * @param name The style as written in XML, e.g. "m4399.Operate.UserCenterDialog.Theme".
     */
    public static int style(String name) {
        return find(name, "style");
    }

    public static String getString(int id) {
        return AppContext.get().getString(id);
    }

    /**
     * A missing name becomes id 0, and reading id 0 throws Resources.NotFoundException.
     */
    public static String getString(String name) {
        return getString(stringId(name));
    }

    public static String text(int id) {
        return getString(id);
    }

    /**
     * The args fill the string's format placeholders in order.
     */
    public static String format(int id, Object[] args) {
        return AppContext.get().getString(id, args);
    }

    public static Drawable getDrawable(int id) {
        return AppContext.get().getResources().getDrawable(id);
    }
}
