/*
 * Key-value settings store: typed getters with defaults, plus an Editor whose put, remove and
 * clear calls chain and are applied by commit, which reports success as a boolean.
 */
package cn.m4399.operate;

import java.util.Map;

/**
 * 设置存储
 */
public interface PreferenceStore {
    String getString(String key, String defValue);

    long getLong(String key, long defValue);

    Editor edit();

    interface Editor {
        Editor putString(String key, String value);

        Editor putInt(String key, int value);

        Editor putBoolean(String key, boolean value);

        Editor putFloat(String key, float value);

        Editor putLong(String key, long value);

        Editor remove(String key);

        Editor clear();

        boolean commit();
    }

    interface OnChangeListener {
        void onChanged(PreferenceStore preference, String key);
    }

    Map<String, ?> getAll();

    boolean isEmpty();
}
