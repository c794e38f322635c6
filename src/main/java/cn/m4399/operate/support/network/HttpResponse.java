package cn.m4399.operate.support.network;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one exchange: error code (0 for none), HTTP status, headers and body. A JSON
 * body is also this model's JSON.
 */
public class HttpResponse extends JsonModel {
    private int errorCode;
    private int statusCode;
    private Map<String, String> headers = Collections.emptyMap();
    private byte[] body;
    private int contentLength;
    private boolean success;

    /**
     * Builds a model of the given type from a JSON answer; a 2xx status is a success.
     */
    public static <T extends JsonModel> ApiResult<T> toResult(int status, JSONObject json, Class<T> type) {
        try {
            T model = type.newInstance();
            model.parse(json);
            boolean ok = status / 100 == 2;
            return new ApiResult<>(ok ? ApiResult.SUCCESS : status, ok, "", model);
        } catch (InstantiationException | IllegalAccessException e) {
            return new ApiResult<>(185, false, ResUtils.getString("m4399_network_error_parse"));
        }
    }

    public HttpResponse errorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public HttpResponse statusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public HttpResponse headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpResponse body(byte[] body, int contentLength) {
        this.body = body;
        this.contentLength = contentLength;
        return this;
    }

    public HttpResponse success(boolean success) {
        this.success = success;
        return this;
    }

    /**
     * Ends the exchange: a body that is a JSON object becomes this model's JSON.
     */
    public void complete() {
        if (body == null) return;
        try {
            parse(new JSONObject(new String(body, "UTF-8")));
        } catch (JSONException | UnsupportedEncodingException ignored) {
            // Not JSON: the body stays as bytes only.
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public int getContentLength() {
        return contentLength;
    }

    public boolean isSuccess() {
        return success;
    }
}
