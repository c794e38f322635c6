/*
 * Tests the network layer in two ways: synchronous HttpRequest.execute calls and
 * JsonRequestSender.enqueue, which hands an ApiResult to a callback. Each test starts from setUp,
 * which sets the application context, reads the SDK server URL, writes two answer files into a
 * temporary folder and serves them, and starts a second loopback server that answers with whatever
 * status code the path names. The enqueue helper waits until its callback has run, so each call's
 * result is ready before the next assertion.
 */
package cn.m4399.operate.support.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.SdkTestSupport;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer files;
    private HttpServer statuses;
    private Thread delivery;
    private String server;

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        server = SdkConfig.getInstance().getServerUrl();
        SdkTestSupport.answer(folder.getRoot(), "a.json", "{\"id\": 7}");
        SdkTestSupport.answer(folder.getRoot(), "page.html", "<html/>");
        files = SdkTestSupport.serve(folder.getRoot());
        // Port 0 lets the system pick a free port, and status() reads back the one it actually
        // got.
        statuses = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        statuses.createContext("/", exchange -> {
            // A path such as "/401" becomes code 401; a path that is not a number throws here.
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            // A length of -1 means no body, so 204 is sent empty and every other code gets a
            // one-byte body.
            exchange.sendResponseHeaders(code, code == 204 ? -1 : 1);
            if (code != 204) exchange.getResponseBody().write('x');
            exchange.close();
        });
        statuses.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes both servers at once, so no server is left listening into the next test.
        files.stop(0);
        statuses.stop(0);
    }

    private String status(int code) {
        return "http://localhost:" + statuses.getAddress().getPort() + "/" + code;
    }

    private HttpResponse get(String url) {
        return new HttpRequest(HttpMethod.GET, url).execute();
    }

    private ApiResult<JsonModel> enqueue(String url) throws Exception {
        List<ApiResult<JsonModel>> results = new ArrayList<>();
        new JsonRequestSender().enqueue(new HttpRequest(HttpMethod.GET, url), JsonModel.class, result -> {
            // The callback's thread is recorded so that a test can compare it with the test
            // thread.
            delivery = Thread.currentThread();
            results.add(result);
        });
        // Fails the test if no result has arrived by the time SdkTestSupport.await gives up.
        assertTrue(SdkTestSupport.await(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void enqueueDeliversJsonOnMainThread() throws Exception {
        ApiResult<JsonModel> result = enqueue(server + "a.json");
        assertTrue(result.isSuccess());
        assertEquals(7, result.getData().getJson().optInt("id"));
        assertSame(Thread.currentThread(), delivery);
    }

    @Test
    public void enqueueMapsErrors() throws Exception {
        List<Object> done = new ArrayList<>();
        // With a null callback, completion can only be seen through the queue's finished listener.
        RequestQueueHolder.queue.addRequestFinishedListener(done::add);
        new JsonRequestSender().enqueue(new HttpRequest(HttpMethod.GET, server + "missing.json"), JsonModel.class, null);
        assertTrue(SdkTestSupport.await(() -> !done.isEmpty()));
        assertEquals(182, enqueue(server + "missing.json").getCode());
        assertEquals(181, enqueue(status(401)).getCode());
        assertEquals(181, enqueue(status(403)).getCode());
        assertEquals(185, enqueue(server + "page.html").getCode());
        // Binding and then closing a socket yields a port with no listener, so the request is
        // refused, which maps to 184.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(184, enqueue("http://localhost:" + closed.getLocalPort() + "/").getCode());
    }

    @Test
    public void executeReadsStatusHeadersAndBody() {
        HttpResponse get = get(server + "a.json");
        assertEquals(200, get.getStatusCode());
        // The body {"id": 7} is 9 bytes long.
        assertEquals("9", get.getHeaders().get("Content-length"));
        assertArrayEquals("{\"id\": 7}".getBytes(), get.getBody());
        assertEquals(7, get.getJson().optInt("id"));
        HttpResponse head = new HttpRequest(HttpMethod.HEAD, server + "a.json").execute();
        HttpResponse noContent = get(status(204));
        assertTrue(head.isSuccess() && noContent.isSuccess());
        // HEAD and 204 answers carry no body and come back as null, not as an empty array.
        assertNull(head.getBody());
        assertNull(noContent.getBody());
    }

    @Test
    public void executeMapsErrorStatuses() {
        assertEquals(182, get(server + "missing.json").getErrorCode());
        assertEquals(181, get(status(401)).getErrorCode());
        assertEquals(181, get(status(403)).getErrorCode());
        // Status 500 maps to the same code as a missing file (404).
        assertEquals(182, get(status(500)).getErrorCode());
    }
}
