/*
 * Drives the SDK's server requests against a local HTTP server that serves JSON files written into
 * a temporary folder. Each test checks both the parsed result and the state the request leaves in
 * the SDK. Answers are written first, then each request is fired through a helper that pumps the
 * main looper until its callback delivers a result.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.coupon.CouponManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startSdk(new OperateConfig());
        dir = folder.getRoot();
        server = SdkTestSupport.serve(dir);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Turns a callback-style request into a returned result. The callback appends to a list, and
     * await idles the main looper for up to ten seconds until the first result arrives. A timeout
     * fails the assertion instead of hanging, and only the first result is returned.
     */
    private <T> ApiResult<T> send(Consumer<Callback<T>> request) throws Exception {
        List<ApiResult<T>> results = new ArrayList<>();
        request.accept(results::add);
        assertTrue(SdkTestSupport.await(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void settingsFillOnlineConfig() throws Exception {
        // pingNormalMax is left out of this answer, so the test can check that it falls back to
        // the SdkConfig value while the fields that are given overwrite theirs.
        SdkTestSupport.answer(dir, "settings.json", "{\"pingFluentMax\": 80, \"gameUnion\": \"union\", \"couponConfig\": \"coupons\"}");
        assertTrue(send(new SettingsRequest()::request).isSuccess());
        SdkManager.OnlineConfig config = SdkManager.getInstance().onlineConfig();
        assertEquals(80, config.pingFluentMax);
        assertEquals(SdkConfig.getInstance().getPingNormalMax(), config.pingNormalMax);
        assertEquals("union", config.gameUnion);
        assertEquals("coupons", config.couponConfig);
    }

    @Test
    public void requestsReachTheirPaths() throws Exception {
        SdkTestSupport.answer(dir, "usercenter/latest.json", "{\"id\": \"m1\"}");
        SdkTestSupport.answer(dir, "usercenter/page/complaintList.json", "{\"url\": \"page\"}");
        SdkTestSupport.answer(dir, "announcement.json", "{\"title\": \"notice\"}");
        // Besides the code, this answer carries a delay and a new flag, which the coupon manager
        // and the SDK coupon state are expected to pick up.
        SdkTestSupport.answer(dir, "coupon/status.json", "{\"code\": \"200\", \"delay\": 150, \"new\": true}");
        assertEquals("m1", send(new UserCenterRequest()::requestLatest).getData().getJson().optString("id"));
        // requestPage also takes a page name, so it is wrapped in a lambda; the name complaintList
        // maps to the served path usercenter/page/complaintList.json.
        assertEquals("page", send((Callback<RedDotData> cb) -> new UserCenterRequest().requestPage("complaintList", cb)).getData().getJson().optString("url"));
        assertEquals("notice", send(new AnnouncementRequest()::request).getData().getJson().optString("title"));
        CouponManager coupons = SdkManager.getInstance().getCouponManager();
        assertEquals("200", send(coupons::fetch).getData().getJson().optString("code"));
        assertEquals(150, coupons.delaySeconds());
        assertTrue(SdkManager.getInstance().couponState().isNew());
    }
}
