/*
 * Holds one pre-login answer as three values fixed at construction: a code, a detail and an extra
 * string.
 */
package cn.m4399.operate.account.onekey.api;

/**
 * State of the one-key pre-login.
 */
public class PreLoginStatus {
    public final int code;
    public final String detail;
    public final String extra;

    public PreLoginStatus(int code, String detail, String extra) {
        this.code = code;
        this.detail = detail;
        this.extra = extra;
    }
}
