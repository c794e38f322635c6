package cn.m4399.operate.support.network;

import com.android.volley.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The HTTP methods the SDK sends, each with its code in Volley's {@link Request.Method}.
 */
public enum HttpMethod {
    GET(Request.Method.GET),
    HEAD(Request.Method.HEAD);

    private final int code;

    HttpMethod(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * Opens a connection to the request's URL with this method and the request's headers.
     */
    HttpURLConnection openConnection(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setRequestMethod(name());
        connection.setConnectTimeout(RequestQueueHolder.TIMEOUT_MS);
        connection.setReadTimeout(RequestQueueHolder.TIMEOUT_MS);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
