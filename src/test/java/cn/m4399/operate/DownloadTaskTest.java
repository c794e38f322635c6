/*
 * Runs DownloadTask against a local HTTP server that serves 40000 seeded random bytes, then checks
 * status codes, messages, the progress sent to the listener and the bytes left on disk. download()
 * runs one task, records every progress value and waits until onComplete hands back a result, so
 * one test can call it several times in a row. The cases are a full download with an MD5 check,
 * resuming a partial file, a file already complete, a wrong checksum and a missing URL.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * 40000 is the total that each onProgress call must report, and the last progress value the
     * full download expects.
     */
    private final byte[] data = new byte[40000];
    private final List<Long> progress = new ArrayList<>();
    private ApiResult<Void> result;
    private HttpServer server;
    private File saved;
    private String url;

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        // Seed 1 makes the served bytes identical on every run, so the fixed checksum passed in
        // the first test can match them.
        new Random(1).nextBytes(data);
        File served = folder.newFolder();
        Files.write(new File(served, "game.apk").toPath(), data);
        // saved sits beside the served folder, not inside it, so writing it never changes what the
        // server returns.
        saved = new File(folder.getRoot(), "game.apk");
        url = SdkConfig.getInstance().getServerUrl() + "game.apk";
        server = SdkTestSupport.serve(served);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ApiResult<Void> download(String... params) throws Exception {
        progress.clear();
        result = null;
        // onStart records 0, which is why the first progress entry is expected to be 0.
        new DownloadTask(new DownloadListener<Void>() {
            public void onStart() {
                progress.add(0L);
            }

            public void onProgress(long downloaded, long total) {
                assertEquals(data.length, total);
                progress.add(downloaded);
            }

            public void onComplete(ApiResult<Void> done) {
                result = done;
            }
        }).execute(params);
        // Polls until onComplete has set result; the assertion fails if that never happens in
        // time.
        assertTrue(SdkTestSupport.await(() -> result != null));
        return result;
    }

    @Test
    public void downloadsWithProgressAndMd5Check() throws Exception {
        // Parameters are the URL, the target path and, optionally, the expected MD5, in that
        // order.
        assertEquals(DownloadTask.STATUS_SUCCESS, download(url, saved.getPath(), "d082178dd4b4ae07a73d1dfe6ec7c1f9").getCode());
        assertEquals(0L, (long) progress.get(0));
        assertEquals(40000L, (long) progress.get(progress.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void resumesPartialFileByRange() throws Exception {
        // A 12345-byte prefix already on disk is the partial file that the task must complete to
        // the whole data.
        Files.write(saved.toPath(), Arrays.copyOf(data, 12345));
        assertTrue(download(url, saved.getPath()).isSuccess());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // This second server answers every request with status 200 and the whole body, and answers
        // HEAD with headers only, so the resume case must still end with the exact data when the
        // server ignores the partial file.
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : data.length);
            if (!head) exchange.getResponseBody().write(data);
            exchange.close();
        });
        whole.start();
        Files.write(saved.toPath(), Arrays.copyOf(data, 12345));
        assertTrue(download("http://localhost:" + whole.getAddress().getPort() + "/", saved.getPath()).isSuccess());
        whole.stop(0);
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void reportsWholeFileWrongMd5AndMissingUrl() throws Exception {
        // With the whole file already present, the task reports the already-downloaded message
        // instead of downloading again.
        Files.write(saved.toPath(), data);
        assertEquals(ResUtils.getString("m4399_download_success_already"), download(url, saved.getPath()).getMessage());
        assertTrue(saved.delete());
        // "00" can never equal a 32-character MD5 digest, so the checksum comparison fails after
        // the download.
        assertFalse(download(url, saved.getPath(), "00").isSuccess());
        assertEquals(ResUtils.getString("m4399_download_error_md5"), result.getMessage());
        // The missing path makes the first request fail, which is reported as STATUS_ERROR with
        // the head error message.
        assertEquals(DownloadTask.STATUS_ERROR, download(url + ".missing", saved.getPath()).getCode());
        assertEquals(ResUtils.getString("m4399_download_error_head"), result.getMessage());
    }
}
