/*
 * Runs one blocking HTTP exchange over HttpURLConnection and turns the outcome into an
 * HttpResponse. execute prepares the request, opens the connection through its method and maps the
 * status to an error code with toErrorCode. On success it copies the headers and, when
 * shouldReadBody allows, reads the whole body into memory. Transport exceptions become error codes
 * 184, 187 or 185, and the finally block closes the stream and disconnects whichever path was
 * taken.
 */
package cn.m4399.operate.support.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HttpUrlExecutor {
    private static final int STATUS_CONTINUE = 100;
    private static final int BUFFER_SIZE = 16 * 1024;

    public HttpResponse execute(HttpRequest request) {
        request.prepare();
        HttpURLConnection connection = null;
        try {
            connection = request.method.openConnection(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed open and a null return both end here with error code 184, the same code an
        // UnknownHostException gives later.
        if (null == connection) {
            return new HttpResponse().errorCode(184);
        }

        HttpResponse response = new HttpResponse();
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            int statusCode = connection.getResponseCode();
            // Any nonzero code from toErrorCode returns at once with headers and body left unset;
            // the finally block still disconnects.
            int errorCode = toErrorCode(statusCode);
            if (errorCode != 0) {
                return response.errorCode(errorCode).statusCode(statusCode);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    // HttpURLConnection lists the status line under a null key, so that entry is
                    // skipped; for repeated headers only the first value is kept.
                    if (entry.getKey() != null) {
                        map.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
                response.headers(map).statusCode(statusCode);
                if (shouldReadBody(request.method.code(), statusCode)) {
                    is = openResponseStream(connection);
                    // openResponseStream falls back to the error stream, which is null when the
                    // server sent nothing there; that case becomes error code 183.
                    if (is == null) {
                        return response.errorCode(183);
                    } else {
                        baos = new ByteArrayOutputStream();
                        byte[] b = new byte[BUFFER_SIZE];

                        int len;
                        // Reads until end of stream at most BUFFER_SIZE bytes at a time, so a 40
                        // KiB body needs at least three reads.
                        while ((len = is.read(b)) != -1) {
                            baos.write(b, 0, len);
                        }

                        byte[] data = baos.toByteArray();
                        // getContentLength gives -1 when the header is absent, so the length
                        // passed here may differ from data.length.
                        response.body(data, connection.getContentLength()).success(true);
                    }
                } else {
                    // No body expected: the exchange succeeded as it is.
                    response.errorCode(0).success(true);
                    response.complete();
                    return response;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            response.errorCode(184);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.errorCode(187);
        } catch (IOException e) {
            e.printStackTrace();
            response.errorCode(185);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                connection.disconnect();
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        response.complete();
        return response;
    }

    private static boolean shouldReadBody(int requestMethod, int responseCode) {
        // HEAD requests never return a body.
        if (requestMethod == HttpMethod.HEAD.code()) {
            return false;
        }

        // 1xx informational responses carry no body; with 100 as the lower bound and 200 excluded,
        // 101 is skipped but 200 is read.
        if (STATUS_CONTINUE <= responseCode && responseCode < HttpURLConnection.HTTP_OK) {
            return false;
        }

        // No content for these responses.
        if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return false;
        }

        return true;
    }

    private InputStream openResponseStream(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // getInputStream throws for error statuses, so the error stream is returned instead to
            // still capture whatever body the server sent.
            return connection.getErrorStream();
        }
    }


    /**
     * Maps an HTTP status to the internal error code, with 0 meaning no error: 404 fails the first
     * two tests and lands in 400 to 499, giving 182; 403 gives 181 because that test comes first;
     * 302 gives 0 and goes on to header parsing.
     */
    private static int toErrorCode(int responseCode) {
        int code = 0;
        if (responseCode == -1) {
            //没有相应码或响应报文直接已损坏，或响应传输的文本无法解码
            code = 183;
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            //身份验证错误
            code = 181;
        }
        else if ((responseCode >= 400 && responseCode <= 499)
                || (responseCode >= 500 && responseCode <= 599)) {
            code = 182;
        }
        return code;
    }
}
