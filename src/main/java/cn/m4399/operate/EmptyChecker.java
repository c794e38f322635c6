package cn.m4399.operate;

import android.text.TextUtils;

public class EmptyChecker {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * @return true when every one of the texts is neither null nor empty.
     */
    public static boolean notEmpty(CharSequence[] texts) {
        for (CharSequence text : texts) {
            if (TextUtils.isEmpty(text)) return false;
        }
        return true;
    }
}
