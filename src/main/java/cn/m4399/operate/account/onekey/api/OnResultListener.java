package cn.m4399.operate.account.onekey.api;

/**
 * Receives the answer of a one-key login step.
 */
public interface OnResultListener {
    void onResult(int code, String message);
}
