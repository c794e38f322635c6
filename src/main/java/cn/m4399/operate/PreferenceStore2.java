/*
 * Gives the SDK key-value storage over Android SharedPreferences. The static getters and putters
 * work on the store named DEFAULT_NAME. Each of those calls builds a fresh Store for that name and
 * writes a single key with apply, so the write reaches disk in the background. Other code reaches
 * any named store through of(name), whose Store reads directly and writes only through the Editor
 * that edit() returns, which holds its changes until commit.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's default preferences, and named stores through {@link #of(String)}.
 */
public class PreferenceStore2 {
    private static final String DEFAULT_NAME = "m4399_operate";

    /**
     * Builds a new Store on each call, but Android hands back one shared SharedPreferences per
     * name, so two Stores of the same name see each other's writes.
     */
    public static Store of(String name) {
        return new Store(name);
    }

    private static SharedPreferences defaults() {
        return of(DEFAULT_NAME).preferences;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return defaults().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        defaults().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return defaults().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        defaults().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return defaults().getString(key, defValue);
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor does, so a later getString returns
     * the default.
     */
    public static void putString(String key, String value) {
        defaults().edit().putString(key, value).apply();
    }

    /**
     * A named {@link PreferenceStore} over {@link SharedPreferences}.
     */
    public static class Store implements PreferenceStore {
        private final SharedPreferences preferences;

        private Store(String name) {
            this.preferences = AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public float getFloat(String key, float defValue) {
            return preferences.getFloat(key, defValue);
        }

        /**
         * Returns an editor holding this one change, and further puts may be chained onto it;
         * nothing is stored until the caller calls commit on it.
         */
        public Editor putFloat(String key, float value) {
            return edit().putFloat(key, value);
        }

        @Override
        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) {
            return preferences.getLong(key, defValue);
        }

        @Override
        public Editor edit() {
            // One platform editor per edit() call collects every chained change, and commit writes
            // them all at once, synchronously, returning whether the write succeeded. Changes made
            // through two edit() calls are separate batches.
            final SharedPreferences.Editor editor = preferences.edit();
            return new Editor() {
                @Override
                public Editor putString(String key, String value) {
                    editor.putString(key, value);
                    return this;
                }

                @Override
                public Editor putInt(String key, int value) {
                    editor.putInt(key, value);
                    return this;
                }

                @Override
                public Editor putBoolean(String key, boolean value) {
                    editor.putBoolean(key, value);
                    return this;
                }

                @Override
                public Editor putFloat(String key, float value) {
                    editor.putFloat(key, value);
                    return this;
                }

                @Override
                public Editor putLong(String key, long value) {
                    editor.putLong(key, value);
                    return this;
                }

                @Override
                public Editor remove(String key) {
                    editor.remove(key);
                    return this;
                }

                @Override
                public Editor clear() {
                    editor.clear();
                    return this;
                }

                @Override
                public boolean commit() {
                    return editor.commit();
                }
            };
        }

        @Override
        public Map<String, ?> getAll() {
            return preferences.getAll();
        }

        @Override
        public boolean isEmpty() {
            // Reads the whole map only to test it, so the cost grows with the number of keys.
            return preferences.getAll().isEmpty();
        }
    }
}
