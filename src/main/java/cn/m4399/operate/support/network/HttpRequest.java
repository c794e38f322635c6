package cn.m4399.operate.support.network;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: its method, URL, headers and parameters. The SDK's methods carry no body, so
 * {@link #prepare()} puts the parameters into the URL's query.
 */
public class HttpRequest {
    final HttpMethod method;
    private final String baseUrl;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        this.baseUrl = url;
        this.url = url;
    }

    /**
     * Builds the URL to send from the base URL and the parameters; calling it again gives the
     * same URL.
     */
    void prepare() {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        url = builder.build().toString();
    }

    /**
     * Runs one blocking exchange for this request.
     */
    public HttpResponse execute() {
        return new HttpUrlExecutor().execute(this);
    }

    public int getMethodCode() {
        return method.code();
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
