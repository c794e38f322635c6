/*
 * Checks that the request executor returns a served JSON answer and can cancel both a request
 * stuck in progress and one submitted after it. A folder-backed HTTP server answers the first and
 * third requests. A bare listening socket accepts the second request's connection but never
 * replies, so that request hangs until it is cancelled.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.HttpRequest;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsAndCancelsRequests() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        SdkTestSupport.answer(folder.getRoot(), "a.json", "{\"id\": 7}");
        HttpServer server = SdkTestSupport.serve(folder.getRoot());
        String url = SdkConfig.getInstance().getServerUrl() + "a.json";
        RequestExecutor executor = new RequestExecutor(1);
        // Port 0 lets the system pick a free port, and this socket never writes anything back.
        try (ServerSocket silent = new ServerSocket(0)) {
            TaskHolder done = executor.submit(new HttpRequest(HttpMethod.GET, url));
            assertEquals(7, done.task.get().response.getJson().optInt("id"));
            TaskHolder running = executor.submit(new HttpRequest(HttpMethod.GET, "http://localhost:" + silent.getLocalPort() + "/"));
            TaskHolder queued = executor.submit(new HttpRequest(HttpMethod.GET, url));
            // Accepting the connection proves the second request has really started, so cancelling
            // it targets a request in progress rather than one still waiting.
            try (Socket connected = silent.accept()) {
                executor.cancel(queued);
                executor.cancel(running);
            }
            assertTrue(queued.getState().isCancelled());
            assertTrue(running.getState().isCancelled());
            // The first request had finished before any cancel, so its state must stay
            // uncancelled.
            assertFalse(done.getState().isCancelled());
        } finally {
            server.stop(0);
        }
    }
}
