/*
 * Downloads a URL to a local file on an AsyncTask worker thread, resuming from the bytes already
 * on disk, and reports progress and the final ApiResult to a DownloadListener on the main thread.
 * doInBackground first calls probeContentLength, which sends HEAD requests and follows 301/302
 * redirects. The probe stores the final URL and total size in the url and contentLength fields,
 * and the GET that follows depends on both. Progress updates carry the bytes written and the
 * total, and a first update of zero marks the start.
 */
package cn.m4399.operate;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<String, Long, ApiResult<Void>> {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_ERROR = 3;

    private static final int STATUS_IDLE = 0;
    private static final int BUFFER_SIZE = 16384;
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * May be null; onPostExecute then only logs, and onProgressUpdate skips every callback.
     */
    private final DownloadListener<Void> listener;

    /**
     * Final URL after redirects, written by probeContentLength and read by the GET in
     * doInBackground.
     */
    private String url;
    /**
     * Total size from the Content-Length header of the HEAD response that returned 200; stays zero
     * until a probe succeeds.
     */
    private long contentLength = 0;

    public DownloadTask(DownloadListener<Void> listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when a HEAD request, possibly after redirects followed by recursion, ends
     * with 200; any other status yields false. A missing or non-numeric Content-Length makes
     * parseLong throw, which is caught and also yields false. Example: HEAD a gets 302 with
     * Location b, then HEAD b gets 200 with length 5000, leaving url = b and contentLength = 5000.
     */
    private boolean probeContentLength(String url) {
        boolean success = false;
        HttpURLConnection conn = null;
        try {

            conn = openConnection(url);
            conn.setRequestMethod("HEAD");
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                this.url = url;
                this.contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));

                success = true;
            } else if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM) {
                // The Location value is stored before recursing, and an empty one ends the probe
                // with false.
                this.url = conn.getHeaderField("Location");
                if (TextUtils.isEmpty(this.url) || !probeContentLength(this.url))
                    success = false;
                else success = true;
            }

        } catch (Exception e) {
            Logger.error("Get file content length failed: %s, %s", url, e.getMessage());
        } finally {
            // The connection is released on every path, including after a recursive probe.
            if (conn != null)
                conn.disconnect();
        }

        return success;
    }

    /**
     * Runs on the main thread after doInBackground returns and hands its result over unchanged.
     */
    @Override
    protected void onPostExecute(ApiResult<Void> result) {
        if (listener != null) {
            listener.onComplete(result);
        } else {
            Logger.error("Download finished, but Downloader listener is null!");
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // values[0] is the bytes written so far, including any resumed prefix, and values[1] is
        // the total size.
        Long length = values[0];
        if (Logger.isDebug() && length % 100 == 0)
            Logger.debug("Downloading: %s, %s", length, values[1]);
        if (listener != null)
            if (values[0] == 0) {
                listener.onStart();
            } else
                listener.onProgress(values[0], values[1]);
    }

    /**
     * params[0] is the URL, params[1] the target file path, and an optional params[2] the expected
     * MD5 checked after the copy. It returns an error when the probe fails or the size is zero. It
     * returns success without a GET when the file already holds exactly contentLength bytes.
     * Otherwise it returns the outcome of the copy and the checksum.
     */
    @Override
    protected ApiResult<Void> doInBackground(String... params) {

        ApiResult<Void> result;
        File file = new File(params[1]);
        long offset = 0L;
        // Bytes already on disk set the resume offset.
        if (file.exists())
            offset = file.length();

        boolean success = probeContentLength(params[0]);

        Logger.debug("+++++++++: %s, %s, %s, %s", file, offset, url, contentLength);

        if (!success || this.contentLength == 0)
            return new ApiResult<>(STATUS_ERROR, false, ResUtils.getString("m4399_download_error_head"));

        if (this.contentLength == offset)
            return new ApiResult<>(STATUS_SUCCESS, true, ResUtils.getString("m4399_download_success_already"));

        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;

        try {
            // Uses the URL resolved by the probe rather than params[0].
            conn = openConnection(this.url);

            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            // 设置获取实体数据的范围
            conn.setRequestProperty("Range", "bytes=" + offset + "-" + this.contentLength);

            in = conn.getInputStream();
            // A server that ignores the range answers 200 with the whole file, which replaces the part
            boolean partial = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            out = new FileOutputStream(file, partial);

            byte[] buffer = new byte[BUFFER_SIZE];
            int hasRead;
            // Example: 4000 bytes on disk and a total of 10000. A 206 reply appends and counts
            // from 4000, so the last update reads 10000 of 10000. A 200 reply overwrites the file
            // and counts from 0.
            long totalRead = partial ? offset : 0;
            publishProgress(0L, this.contentLength);
            while ((hasRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, hasRead);
                totalRead += hasRead;
                publishProgress(totalRead, this.contentLength);
            }

            if (Logger.isDebug())
                Logger.debug("+++++++++: md5sum: %s", Md5Utils.md5(file));
            // The checksum is checked only when a third parameter is given; otherwise any
            // completed copy counts as success.
            if (params.length == 3 && !Md5Utils.verify(params[1], params[2])) {
                result = new ApiResult<>(STATUS_ERROR, false, ResUtils.getString("m4399_download_error_md5"));
            } else {
                result = new ApiResult<>(STATUS_SUCCESS, true, ResUtils.getString("m4399_download_toast_success"));
            }
        } catch (Exception e) {
            Logger.error("Download file failed: %s, %s", this.url, e.getMessage());
            // Any failure while connecting, copying or checksumming becomes an I/O error result,
            // and the bytes written so far stay in the file for the next offset.
            result = new ApiResult<>(STATUS_ERROR, false, ResUtils.getString("m4399_download_error_io"));
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.getStackTrace();
                Logger.error("Close stream failed: %s, %s", this.url, e.getMessage());
            }
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Open a connection.
     *
     * @param url the url to open the connection to.
     * @return the url connection
     * @throws IOException throws the IOException
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection;
        URL serverUrl = new URL(url);
        // Both branches yield an HttpURLConnection; the HTTPS cast only checks the type.
        if (serverUrl.getProtocol().equalsIgnoreCase("HTTPS")) {
            connection = (HttpsURLConnection) serverUrl.openConnection();
        } else {
            connection = (HttpURLConnection) serverUrl.openConnection();
        }

        connection.setConnectTimeout(CONNECT_TIMEOUT);

        connection.setRequestProperty("Charset", "UTF-8");
        // Sends an empty Accept-Encoding value in place of the platform default.
        connection.setRequestProperty("Accept-Encoding", "");
        return connection;
    }
}
