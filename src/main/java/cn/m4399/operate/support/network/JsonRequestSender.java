/*
 * Sends an HttpRequest through a shared Volley queue and hands the outcome to a Callback as an
 * ApiResult. enqueue prepares the request and wraps it in JsonRequest. Its parseNetworkResponse
 * records the status code and parses the body as a JSONObject, and deliverResponse then builds the
 * typed result with HttpResponse.toResult. Failures, including parse failures, reach the error
 * listener, which converts them with toErrorResponse into codes 181 to 188 with a localized
 * message.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send request as JSON.
 */
public class JsonRequestSender {

    public <T extends JsonModel> void enqueue(HttpRequest request, Class<T> requestClass, Callback<T> callback) {
        // Prepared before the JsonRequest constructor reads the method code and URL from it.
        request.prepare();
        // Execute
        RequestQueueHolder.queue.add(new JsonRequest<T>(request, requestClass, callback));
    }

    private static class JsonRequest<T extends JsonModel> extends Request<JSONObject> {
        /**
         * Written in parseNetworkResponse and read later in deliverResponse, so each instance
         * carries the status of its own response.
         */
        int statusCode;
        HttpRequest request;
        Class<T> requestClass;
        Callback<T> callback;

        JsonRequest(final HttpRequest request, Class<T> requestClass, final Callback<T> callback) {
            super(request.getMethodCode(), request.getUrl(), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs on Volley's error path, with the null check that deliverResponse makes
                    if (callback != null)
                        callback.onResult(new ApiResult<T>(toErrorResponse(error)));
                }
            });
            this.request = request;
            this.requestClass = requestClass;
            this.callback = callback;

            // Every request shares the retry policy held in RequestQueueHolder.
            setRetryPolicy(RequestQueueHolder.retryPolicy);
        }

        @Override
        protected synchronized void deliverResponse(JSONObject result) {
            if (callback != null) {
                // requestClass lets toResult build the typed model from the parsed JSON together
                // with the recorded status code.
                ApiResult apiResult = HttpResponse.toResult(statusCode, result, requestClass);
                callback.onResult(apiResult);
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            // A fresh map is built on each call, so changes Volley makes to the result leave the
            // request's own header map untouched.
            return new HashMap<>(request.getHeaders());
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley encodes these params as the body for POST and PUT requests.
            return request.getParams();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response<JSONObject> r;
            try {
                // HEAD responses carry no body, so "{}" is parsed instead to stay on the success
                // path; other bodies are decoded with the charset from Content-Type, falling back
                // to UTF-8.
                String json = request.getMethodCode() == Request.Method.HEAD ? "{}" :
                        new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // The logged Content-length is the character count of the decoded text, not the
                // byte count.
                Logger.e("\nResponse: %s, \n\tContent-length: %s \n\tHeaders:%s \n\tBody: %s", response.statusCode,
                        json.length(),
                        response.headers,
                        json);
                statusCode = response.statusCode;
                r = Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failures become ParseError, which toErrorResponse maps to code 185.
                r = Response.error(new ParseError(e));
            } catch (JSONException je) {
                r = Response.error(new ParseError(je));
            }
            return r;
        }
    }

    static ApiResult<?> toErrorResponse(VolleyError error) {
        ApiResult errorResult;
        error.printStackTrace();
        // Order matters because Volley's NoConnectionError extends NetworkError and ClientError
        // extends ServerError: checking the parents first would report a missing connection as 183
        // and a client error as 186. Any other VolleyError type falls through to 188.
        if (error instanceof AuthFailureError) {
            errorResult = new ApiResult(181, false, ResUtils.getString("m4399_network_error_auth_failure"));
        } else if (error instanceof ClientError) {
            errorResult = new ApiResult(182, false, ResUtils.getString("m4399_network_error_client"));
        } else if (error instanceof NoConnectionError) {
            errorResult = new ApiResult(184, false, ResUtils.getString("m4399_network_error_no_connection"));
        } else if (error instanceof NetworkError) {
            errorResult = new ApiResult(183, false, ResUtils.getString("m4399_network_error_network"));
        } else if (error instanceof ParseError) {
            errorResult = new ApiResult(185, false, ResUtils.getString("m4399_network_error_parse"));
        } else if (error instanceof ServerError) {
            errorResult = new ApiResult(186, false, ResUtils.getString("m4399_network_error_server"));
        } else if (error instanceof TimeoutError) {
            errorResult = new ApiResult(187, false, ResUtils.getString("m4399_network_error_timeout"));
        } else {
            errorResult = new ApiResult(188, false, ResUtils.getString("m4399_network_error_normal"));
        }

        return errorResult;
    }
}
