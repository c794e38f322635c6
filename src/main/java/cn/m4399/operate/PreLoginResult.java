package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the one-key login SDK's pre-login: {"result": code, "msg": message, "accessCode": ...,
 * "expiresIn": seconds}. Valid while it holds an access code that has not expired.
 */
class PreLoginResult {
    static final int NO_ANSWER = -1;

    final int code;
    // The whole answer
    final String detail;
    private final String message;
    private final String accessCode;
    private final long expiresAt;

    /**
     * No answer yet.
     */
    PreLoginResult() {
        this(NO_ANSWER, "", "", null, 0);
    }

    private PreLoginResult(int code, String detail, String message, String accessCode, long expiresAt) {
        this.code = code;
        this.detail = detail;
        this.message = message;
        this.accessCode = accessCode;
        this.expiresAt = expiresAt;
    }

    static PreLoginResult parse(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            return new PreLoginResult(json.optInt("result", NO_ANSWER), answer, json.optString("msg"),
                json.optString("accessCode"), System.currentTimeMillis() + json.optLong("expiresIn") * 1000);
        } catch (JSONException e) {
            return new PreLoginResult(NO_ANSWER, answer, e.getMessage(), null, 0);
        }
    }

    String getMessage() {
        return message;
    }

    boolean isValid() {
        return !TextUtils.isEmpty(accessCode) && System.currentTimeMillis() < expiresAt;
    }
}
