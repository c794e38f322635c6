/*
 * Exercises the user center dialog that opens from the floating ball after sign-in, backed by a
 * local HTTP server whose answers are JSON files. Setup serves the settings, coupon status and
 * latest-message answers, stops the SDK ping and signs in user 7. It then waits until the ping
 * stop, the coupon flag and the online config have all arrived, and ends a ball drag to open the
 * dialog. Tests call the dialog's page JavaScript interfaces by reflection on another thread, as a
 * page does. They then check loaded URLs, evaluated JavaScript, started intents and alert
 * messages. install makes game-center actions resolvable, which moves calls from the message path
 * to the routing path.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.extension.index.UserCenterActivity;
import cn.m4399.operate.extension.person.PersonalSettingDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Has to match the SDK's server URL setting, since the served answers and the expected page
     * URLs both sit under it.
     */
    private static final String URL = "http://localhost:8399/";
    /**
     * Prefix of the game-center intent actions; tests append ROUTER, GAME_DETAILS, ZONE_TOPIC or
     * SWITCH_USER.
     */
    private static final String GC = "com.m4399.gamecenter.action.";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private Activity game;
    private Dialog center;
    /**
     * The user passed to the init listener on an account switch; it is checked after a switch
     * through the game center.
     */
    private User switched;

    @Before
    public void openUserCenter() throws Exception {
        answer(tmp.getRoot(), "settings.json", "{\"customerServiceUrl\":\"" + URL + "cs.html\",\"gameUnion\":\"u\",\"couponConfig\":\"" + URL + "c.html\"}");
        answer(tmp.getRoot(), "coupon/status.json", "{\"code\":\"200\",\"new\":true}");
        answer(tmp.getRoot(), "usercenter/latest.json", "{\"id\":\"m1\"}");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().setConfig(new OperateConfig().setGameKey("gk"));
        OperateCenter.getInstance().init(game, (fromUserCenter, user) -> switched = user);
        server = serve(tmp.getRoot());
        // A one-element array lets the observer lambda change the flag, and |= keeps it true once
        // RESULT_STOPPED has been seen.
        boolean[] stopped = {false};
        PingMonitor ping = SdkManager.getInstance().pingObservable();
        ping.addObserver((o, arg) -> stopped[0] |= arg.equals(PingMonitor.RESULT_STOPPED));
        ping.stopPing();
        signIn(game, "7", 0, r -> { });
        SdkManager sdk = SdkManager.getInstance();
        // All three must hold before the dialog opens, so that later page calls see the answered
        // coupon flag and game union.
        assertTrue(await(() -> stopped[0] && sdk.couponState().isNew() && sdk.onlineConfig().gameUnion != null));
        // Ending a drag on the floating ball opens the user center, which is then the latest
        // dialog.
        sdk.floatBall().onDragFinish();
        center = ShadowDialog.getLatestDialog();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Finds the floating ball among the window views by its type, and returns null when none is
     * attached.
     */
    private static View ball() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatWindowView) return view;
        }
        return null;
    }

    private static WebView web(Dialog dialog) {
        return (WebView) dialog.findViewById(ResUtils.id("m4399_native_webview"));
    }

    private static String lastJs(Dialog dialog) {
        return shadowOf(web(dialog)).getLastEvaluatedJavascript();
    }

    private static String loaded(Dialog dialog) {
        return shadowOf(web(dialog)).getLastLoadedUrl();
    }

    /**
     * Calls a page interface of the dialog from another thread, as a page does.
     */
    private static Object page(Dialog dialog, String name, String method, String... args) throws Exception {
        Object handler = shadowOf(web(dialog)).getJavascriptInterface(name);
        Object[] result = new Object[1];
        // Every public method with that name is invoked. Arrays.copyOf pads the arguments with
        // nulls or cuts them to the method's parameter count, so a call with no arguments still
        // reaches a one-parameter method.
        for (Method m : handler.getClass().getMethods()) {
            if (!m.getName().equals(method)) continue;
            m.setAccessible(true);
            // Each call runs on its own thread, and join waits for it to finish. The await with an
            // always-true condition then idles the main looper once, so anything the method posted
            // runs before the result is returned.
            Thread thread = new Thread(() -> {
                try {
                    result[0] = m.invoke(handler, Arrays.copyOf(args, m.getParameterCount()));
                } catch (Exception e) {
                    result[0] = e;
                }
            });
            thread.start();
            thread.join();
        }
        await(() -> true);
        // invoke wraps whatever the method threw, so the cause is rethrown to surface the real
        // failure.
        if (result[0] instanceof Exception) throw (Exception) ((Exception) result[0]).getCause();
        return result[0];
    }

    private static Object center(Dialog dialog, String method, String... args) throws Exception {
        return page(dialog, "personalCenter", method, args);
    }

    /**
     * Checks that the container has the given layout rule, that the handle used for the other
     * placement is hidden, and that the eight corner radii read by reflection from
     * CornerLinearLayout match.
     */
    private void assertPlaced(int rule, String hiddenHandle, float... radii) throws Exception {
        View container = center.findViewById(ResUtils.id("m4399_ope_id_ll_container"));
        assertNotEquals(0, ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRule(rule));
        assertEquals(View.GONE, center.findViewById(ResUtils.id(hiddenHandle)).getVisibility());
        Field field = CornerLinearLayout.class.getDeclaredField("cornerRadii");
        field.setAccessible(true);
        assertArrayEquals(radii, (float[]) field.get(container), 0);
    }

    /**
     * Asserts that the next started activity is UserCenterActivity, then builds it from that
     * intent so its content can be checked.
     */
    private UserCenterActivity startedActivity() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private static String navTitle(View view) {
        return ((TextView) view.findViewById(ResUtils.id("m4399_ope_id_tv_nav_title"))).getText().toString();
    }

    @Test
    public void opensFromBottomWithRedDotAndBackShowsBall() throws Exception {
        assertTrue(center.isShowing());
        assertSame(game, center.getOwnerActivity());
        assertEquals(URL + "usercenter/index.html", loaded(center));
        assertPlaced(RelativeLayout.ALIGN_PARENT_BOTTOM, "m4399_ope_id_iv_left_corner", 20, 20, 20, 20, 0, 0, 0, 0);
        assertEquals(ResUtils.style("m4399.Operate.Anim.UserCenterDialog"), center.getWindow().getAttributes().windowAnimations);

        // Once the page reports it has finished loading, with a latest message answered in setup,
        // the red-dot JavaScript must be evaluated.
        shadowOf(web(center)).getWebViewClient().onPageFinished(web(center), null);
        assertTrue(await(() -> "javascript:window.msgRedDotVisible();".equals(lastJs(center))));

        // The ball stays invisible while the center is open and becomes visible again after the
        // page reports back pressed.
        assertEquals(View.INVISIBLE, ball().getVisibility());
        center(center, "backPressed");
        assertFalse(center.isShowing());
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void opensFromRightInLandscape() throws Exception {
        // In landscape the container is aligned to the right and the top handle is hidden. Its
        // window animation enters with slide_in_right, and the service activity it starts uses the
        // same enter animation.
        assertPlaced(RelativeLayout.ALIGN_PARENT_RIGHT, "m4399_ope_id_iv_top_corner", 20, 20, 0, 0, 0, 0, 20, 20);
        int style = center.getWindow().getAttributes().windowAnimations;
        int in = ResUtils.anim("m4399_ope_support_slide_in_right");
        assertEquals(in, game.obtainStyledAttributes(style, new int[]{android.R.attr.windowEnterAnimation}).getResourceId(0, 0));
        center(center, "serviceClick");
        assertEquals(in, shadowOf(startedActivity()).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void pingTextRule() throws Exception {
        // The ping monitor's private handler is reached by reflection so a ping time can be
        // injected directly as the message what.
        Field field = PingMonitor.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(SdkManager.getInstance().pingObservable());
        // Traces the text rule: 0 and -1 give 网络不通 with the value, 99 gives 流畅, 100 and 299 give
        // 一般, and 300 gives 卡顿.
        int[] values = {0, 99, 100, 299, 300, -1};
        String[] texts = {"网络不通(0)", "流畅 99ms", "一般 100ms", "一般 299ms", "卡顿 300ms", "网络不通(-1)"};
        for (int i = 0; i < values.length; i++) {
            handler.sendEmptyMessage(values[i]);
            await(() -> true);
            assertEquals("javascript:window.pingObservable('" + texts[i] + "');", lastJs(center));
        }
    }

    @Test
    public void pageValues() throws Exception {
        assertTrue(((String) center(center, "user")).contains("\"uid\":\"7\""));
        assertEquals(SdkManager.getInstance().deviceInfo(), center(center, "device"));
        assertEquals("gk", center(center, "gameKey"));
        assertEquals("u", center(center, "gameUnion"));
        assertEquals(SdkManager.getInstance().udid(), center(center, "udId"));
        // The new-coupon flag reads true once and false on the next call, so reading it clears it.
        assertEquals(true, center(center, "isNewCouponState"));
        assertEquals(false, center(center, "isNewCouponState"));
    }

    @Test
    public void routesToGameCenterOrShowsMessage() throws Exception {
        // Each row holds the page method, its JSON argument, the message resource shown while the
        // game center is missing, and the action suffix expected once it is installed.
        String[][] calls = {
            {"itemClick", "{\"source\":\"circle\",\"action\":\"" + GC + "ROUTER\"}", "m4399_ope_pop_game_circle_msg", "ROUTER"},
            {"itemClick", "{\"source\":\"strategy\",\"action\":\"" + GC + "ROUTER\"}", "m4399_ope_pop_user_raiders_msg", "ROUTER"},
            {"giftClick", "{\"action\":\"" + GC + "GAME_DETAILS\"}", "m4399_ope_pop_gift_bag_msg", "GAME_DETAILS"},
            {"circleItemClick", "{\"tid\":5}", "m4399_ope_pop_game_circle_msg", "ROUTER"},
            {"dynamicClick", "", "m4399_ope_pop_game_circle_msg", "ZONE_TOPIC"},
            {"websiteClick", "", "m4399_ope_pop_website_msg", "ROUTER"}};
        for (String[] call : calls) {
            center(center, call[0], call[1]);
            assertEquals(ResUtils.getString(call[2]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // Without the game center, a recommended item opens its url in a new web dialog; with it
        // installed, the same call starts an intent carrying the gameId extra.
        center(center, "recommendItemClick", "{\"name\":\"G\",\"url\":\"" + URL + "g.html\",\"id\":3}");
        assertEquals(URL + "g.html", loaded(ShadowDialog.getLatestDialog()));

        // Once these actions resolve, the same calls as above start game-center intents instead of
        // showing messages.
        install(game, GC + "ROUTER");
        install(game, GC + "GAME_DETAILS");
        install(game, GC + "ZONE_TOPIC");
        for (String[] call : calls) {
            center(center, call[0], call[1]);
            assertEquals(GC + call[3], shadowOf(game).getNextStartedActivity().getAction());
        }
        center(center, "recommendItemClick", "{\"id\":3}");
        assertEquals(3, shadowOf(game).getNextStartedActivity().getIntExtra("gameId", 0));
    }

    @Test
    public void switchAccountThroughGameCenter() throws Exception {
        // Without SWITCH_USER resolvable, a message is shown. Once it is installed, the switch
        // result with uid 8 reaches the init listener and the page is asked to refresh the user.
        center(center, "switchAccount");
        assertEquals(ResUtils.getString("m4399_ope_pop_user_center_msg"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        install(game, GC + "SWITCH_USER");
        center(center, "switchAccount");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("uid", "8"));
        assertTrue(await(() -> "javascript:window.userRefresh();".equals(lastJs(center))));
        assertEquals("8", switched.getUid());
    }

    @Test
    public void subPagesAndCloseAll() throws Exception {
        center(center, "alHtmlClick", "{\"name\":\"意见反馈\",\"url\":\"" + URL + "fb.html\"}");
        Dialog feedback = ShadowDialog.getLatestDialog();
        // The feedback page's URL gets the tab and sdk_version query parameters appended.
        assertEquals(URL + "fb.html?tab=question&sdk_version=1.0.0", loaded(feedback));
        assertEquals("意见反馈", navTitle(feedback.getWindow().getDecorView()));
        // Without ROUTER resolvable, a mobile page link loads in place. Once it is installed, as
        // below, the link is taken over and its number becomes the pageId extra, 12.
        assertFalse(shadowOf(web(feedback)).getWebViewClient().shouldOverrideUrlLoading(web(feedback), "http://a.4399.cn/mobile/12.html"));
        feedback.findViewById(ResUtils.id("m4399_ope_id_iv_service")).performClick();
        startedActivity();
        // The page's committed callback closes the feedback dialog.
        page(feedback, "CommitComplaintsSuccess", "onCommitted");
        assertFalse(feedback.isShowing());

        install(game, GC + "ROUTER");
        center(center, "alHtmlClick", "{\"name\":\"礼包\",\"url\":\"" + URL + "g.html\"}");
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertEquals("礼包", navTitle(gifts.getWindow().getDecorView()));
        assertTrue(shadowOf(web(gifts)).getWebViewClient().shouldOverrideUrlLoading(web(gifts), "http://a.4399.cn/mobile/12.html"));
        assertEquals(12, shadowOf(game).getNextStartedActivity().getIntExtra("pageId", 0));
        gifts.findViewById(ResUtils.id("m4399_ope_id_nav_back")).performClick();
        assertFalse(gifts.isShowing());

        center(center, "alHtmlClick", "{\"name\":\"礼包\",\"url\":\"" + URL + "g.html\"}");
        Dialog page = ShadowDialog.getLatestDialog();
        ((ViewGroup) page.findViewById(ResUtils.id("m4399_ope_id_ll_nav_tools"))).getChildAt(0).performClick();
        await(() -> true);
        assertFalse(page.isShowing());
        assertFalse(center.isShowing());
    }

    @Test
    public void serviceActivityHostsFragmentWithSlide() throws Exception {
        // The service activity slides in from the bottom and hosts a fragment that loads the
        // customerServiceUrl from settings. Pressing back finishes it with the slide-out-bottom
        // animation.
        center(center, "serviceClick");
        UserCenterActivity activity = startedActivity();
        assertEquals(ResUtils.anim("m4399_ope_dialog_slide_in_bottom"), shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        View fragment = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("联系客服", navTitle(fragment));
        assertEquals(URL + "cs.html", shadowOf((WebView) fragment.findViewById(ResUtils.id("m4399_native_webview"))).getLastLoadedUrl());
        fragment.findViewById(ResUtils.id("m4399_ope_id_nav_back")).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ResUtils.anim("m4399_ope_dialog_slide_out_bottom"), shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void couponAndSettingsDialogs() throws Exception {
        // A coupon item opens the coupon list dialog on the couponConfig URL from settings.
        // Personal settings load personal_setting.html under the server URL.
        center(center, "itemClick", "{\"source\":\"coupon\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CouponListDialog);
        assertEquals(URL + "c.html", loaded(ShadowDialog.getLatestDialog()));
        center(center, "personalSettingClick");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PersonalSettingDialog);
        assertEquals(URL + "personal_setting.html", loaded(ShadowDialog.getLatestDialog()));
    }
}
