package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A state that a page sends through the bridge: {"type": ..., "args": {...}, "callbackId": ...}.
 */
final class StateEnum {
    final String type;
    final JSONObject args;
    final String callbackId;

    StateEnum(JSONObject message) {
        this.type = message.optString("type");
        JSONObject args = message.optJSONObject("args");
        this.args = args != null ? args : new JSONObject();
        this.callbackId = message.optString("callbackId");
    }

    /**
     * Result codes handed back to the page.
     */
    enum Info {
        SUCCESS(0);

        final int code;

        Info(int code) {
            this.code = code;
        }
    }
}
