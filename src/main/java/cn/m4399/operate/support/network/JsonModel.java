package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A model built from a JSON answer of the server; it keeps the answer's JSON.
 */
public class JsonModel {
    private JSONObject json = new JSONObject();

    void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
