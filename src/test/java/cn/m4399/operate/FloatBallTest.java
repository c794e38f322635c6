/*
 * Exercises the floating ball, its chain of popup tips and the per-user ball preferences under
 * Robolectric with native graphics, so views are really drawn and their pixels can be read. Before
 * each test, serve() writes canned JSON answers into a temporary folder. start() then serves that
 * folder over HTTP after the SDK is started, creating the server only once per test. Tests sign
 * users in and out and look for the ball and the tip among the window manager's root views.
 * Helpers read window coordinates, render views to bitmaps and send synthetic touches, including
 * taps placed by pixel colour or by the tip's own dimensions.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.answer;
import static cn.m4399.operate.SdkTestSupport.await;
import static cn.m4399.operate.SdkTestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import cn.m4399.operate.OperateConfig.PopWinPosition;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;
import cn.m4399.operate.extension.index.UserCenterDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatBallTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Each file is served at its relative path; the settings, coupon status, latest message
        // and complaint-list answers feed the prompts and dialogs checked below.
        answer(dir.getRoot(), "settings.json", "{\"couponConfig\": \"http://localhost:8399/coupons.html\"}");
        answer(dir.getRoot(), "coupon/status.json", "{\"code\": \"200\", \"delay\": 150}");
        answer(dir.getRoot(), "usercenter/latest.json", "{\"id\": \"m1\"}");
        answer(dir.getRoot(), "usercenter/page/complaintList.json", "{\"url\": \"http://localhost:8399/c.html\"}");
        // The announcement with time t1 is the notice that the prompt chain ends with.
        notice("t1", "The game servers restart tonight at 23:00 for one hour.");
    }

    @After
    public void stop() {
        // server exists only after the first start(), so it may still be null here.
        if (server != null) server.stop(0);
    }

    /**
     * time serves as the notice's key and, prefixed with N, as its title, so tests tell notices
     * apart by title.
     */
    private void notice(String time, String content) throws Exception {
        answer(dir.getRoot(), "announcement.json", "{\"time\": \"" + time + "\", \"title\": \"N" + time
            + "\", \"content\": \"" + content + "\", \"url\": \"http://localhost:8399/n.html\"}");
    }

    private Activity start(PopWinPosition position) throws Exception {
        Activity game = SdkTestSupport.startSdk(new OperateConfig().setPopWinPosition(position));
        // start() may run several times in one test, as in the loop over positions; the server
        // made on the first call is reused.
        if (server == null) server = SdkTestSupport.serve(dir.getRoot());
        return game;
    }

    private static <T> List<T> windows(Class<T> type) {
        List<T> found = new ArrayList<>();
        // The ball and the tip each sit in their own window, so they are found among the window
        // views rather than in the activity's view tree.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(view)) found.add(type.cast(view));
        }
        return found;
    }

    private static int[] at(View view) {
        // The window layout params hold the view's position on screen.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        return new int[]{params.x, params.y};
    }

    private static Bitmap render(View view) {
        // Idling first lets pending layout settle before the width and height are read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    // Taps the lowest orange pixel of the tip: its look link
    private static void tapLink(PopupTip tip) {
        Bitmap bitmap = render(tip);
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // A red value above 200 with a blue value below 100 marks the link colour. Rows
                // are scanned bottom up, left to right, and the first match is tapped; if nothing
                // matches, no tap happens.
                if (Color.red(pixel) > 200 && Color.blue(pixel) < 100) {
                    tap(tip, x, y);
                    return;
                }
            }
        }
    }

    private static void tapNext(PopupTip tip) {
        render(tip);
        PopupView.Style.Dimens dimens = tip.style.dimens;
        // The next control is placed from the tip's own metrics. Horizontally it is the right edge
        // minus the right inset, the hint margin and one text size. Vertically it is the bottom
        // minus the bottom inset, the padding and half a text size, which is the middle of a text
        // line.
        tap(tip, tip.getWidth() - tip.layout.right - dimens.hintMargin - dimens.textSize,
            tip.getHeight() - tip.layout.bottom - dimens.padding - dimens.textSize / 2f);
    }

    private static void tapClose(PopupTip tip) {
        render(tip);
        // The close icon's centre is taken as 1.5 icon sizes in from the inner top-right corner.
        float middle = tip.style.dimens.iconSize * 1.5f;
        tap(tip, tip.getWidth() - tip.layout.right - middle, tip.layout.top + middle);
    }

    private static PopupTip tip(int messages) throws Exception {
        // tip(n) waits for exactly one tip window whose hint count is n - 1, that is, a chain of n
        // messages.
        assertTrue(await(() -> windows(PopupTip.class).size() == 1 && windows(PopupTip.class).get(0).getHintCount() == messages - 1));
        return windows(PopupTip.class).get(0);
    }

    // The tip keeps clear of the ball, its arrow at the ball's centre
    private static void assertBeside(PopupTip tip) {
        render(tip);
        FloatWindowView ball = windows(FloatWindowView.class).get(0);
        int[] t = at(tip);
        int[] b = at(ball);
        int size = ball.getSize();
        // percentX and percentY give the arrow point as fractions of the tip's size; it must land
        // within one pixel of the ball's centre.
        assertEquals(b[0] + size / 2f, t[0] + tip.getWidth() * tip.layout.percentX, 1);
        assertEquals(b[1] + size / 2f, t[1] + tip.getHeight() * tip.layout.percentY, 1);
        // The tip's rectangle and the ball's rectangle must not overlap at all.
        assertFalse(Rect.intersects(new Rect(t[0], t[1], t[0] + tip.getWidth(), t[1] + tip.getHeight()),
            new Rect(b[0], b[1], b[0] + size, b[1] + size)));
    }

    private static String text(String name) {
        return ResUtils.getString(name);
    }

    @Test
    public void ballFollowsUserAtConfiguredPosition() throws Exception {
        // There is one expected (x, y) per position, indexed by the enum's ordinal.
        int[][] expected = {{0, 211}, {136, 422}, {272, 211}, {136, 0}};
        for (PopWinPosition position : PopWinPosition.values()) {
            Activity game = start(position);
            // Signing in with a user id shows exactly one ball, and signing in with an empty id
            // leaves none.
            signIn(game, "7", 0, result -> { });
            List<FloatWindowView> balls = windows(FloatWindowView.class);
            assertEquals(1, balls.size());
            assertArrayEquals(expected[position.ordinal()], at(balls.get(0)));
            signIn(game, "", 0, result -> { });
            assertTrue(windows(FloatWindowView.class).isEmpty());
        }
    }

    @Test
    public void promptsChainAndTheirLinks() throws Exception {
        Activity game = start(PopWinPosition.POS_BOTTOM);
        signIn(game, "7", 0, result -> { });
        // After sign-in the chain holds four messages: the close prompt comes first, then the
        // delay prompt, the message prompt and the notice.
        PopupTip tip = tip(4);
        assertEquals(text("m4399_ope_pop_close_prompt"), tip.textItem.title);
        assertFalse(tip.textItem.hasLink);
        tapNext(tip);
        assertBeside(tip);
        // The delay of 150 in the coupon answer appears here as 2, while 45 appears as 1 in
        // couponTextAndRedDotRules.
        assertEquals(ResUtils.format(ResUtils.stringId("m4399_ope_pop_delay_prompt"), new Object[]{2}), tip.textItem.text);
        // Tapping the link opens the coupon list and moves the tip on to the next message.
        tapLink(tip);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CouponListDialog);
        assertEquals(text("m4399_ope_pop_msg_prompt"), tip.textItem.text);
        assertBeside(tip);
        tapLink(tip);
        // The message link opens the HTML user-center dialog, after which message m1 counts as
        // read.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().getClass() == AlUserCenterHtmlDialog.class));
        assertBeside(tip);
        assertTrue(new BallPrefs().isNewMsgRead("m1"));
        PopupTip.TextItem notice = tip.textItem;
        assertEquals("Nt1", notice.title);
        // The notice text, with the click-to-look text appended, wraps over several lines, and
        // each line must fit the text width when measured with the body paint.
        assertTrue(notice.lines.length > 1);
        assertEquals("The game servers restart tonight at 23:00 for one hour." + text("m4399_ope_pop_click_look"), String.join("", notice.lines));
        tip.setBodyPaint();
        for (String line : notice.lines) assertTrue(tip.paint.measureText(line) <= tip.style.dimens.textWidth);
        // This returns true because showing notice t1 has already recorded it for this user; the
        // prefs test shows that the first call for a new time returns false.
        assertTrue(new BallPrefs().consumePromptNotice("t1"));
        // Tapping the last message's link starts a VIEW intent for the notice URL and removes the
        // tip window.
        tapLink(tip);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8399/n.html", view.getDataString());
        assertTrue(windows(PopupTip.class).isEmpty());
    }

    @Test
    public void couponTextAndRedDotRules() throws Exception {
        // Without the latest-message answer and with a delay of 0, the chain holds three messages
        // and the coupon prompt reads as ready to receive.
        new File(dir.getRoot(), "usercenter/latest.json").delete();
        answer(dir.getRoot(), "coupon/status.json", "{\"code\": \"200\", \"delay\": 0}");
        Activity game = start(PopWinPosition.POS_LEFT);
        signIn(game, "7", 0, result -> { });
        PopupTip tip = tip(3);
        tapNext(tip);
        assertBeside(tip);
        assertEquals(text("m4399_ope_delay_coupon_receive"), tip.textItem.text);
        FloatWindowView ball = windows(FloatWindowView.class).get(0);
        // The red dot is checked at pixel (40, 7) of the rendered ball, polling until it appears.
        assertTrue(await(() -> render(ball).getPixel(40, 7) == Color.RED));
        answer(dir.getRoot(), "coupon/status.json", "{\"code\": \"200\", \"delay\": 45}");
        // Signing out and back in reloads the answers; the new chain holds one message, the delay
        // prompt, with 45 shown as 1.
        signIn(game, "", 0, result -> { });
        signIn(game, "7", 0, result -> { });
        assertEquals(ResUtils.format(ResUtils.stringId("m4399_ope_pop_delay_prompt"), new Object[]{1}), tip(1).textItem.text);
        // With no code in the coupon answer no delay prompt follows, and a new message id m2
        // brings the message prompt back as the only message.
        answer(dir.getRoot(), "coupon/status.json", "{\"delay\": 45}");
        answer(dir.getRoot(), "usercenter/latest.json", "{\"id\": \"m2\"}");
        signIn(game, "", 0, result -> { });
        signIn(game, "7", 0, result -> { });
        PopupTip last = tip(1);
        assertEquals(text("m4399_ope_pop_msg_prompt"), last.textItem.text);
        tapLink(last);
        // The user-center dialog opened by the tap still appears even though the user signs out
        // right after.
        signIn(game, "", 0, result -> { });
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlUserCenterHtmlDialog));
    }

    @Test
    public void dragSettlesOnEdgeAndTapsOpenUserCenterOrCountLocked() throws Exception {
        Activity game = start(PopWinPosition.POS_RIGHT);
        signIn(game, "7", 0, result -> { });
        tip(4);
        FloatWindowView ball = windows(FloatWindowView.class).get(0);
        // Dragging from (296, 235) to (146, 55) and releasing settles the ball at (122, 0); the
        // next sign-in shows it at the same spot, so the dropped position is kept.
        touch(ball, MotionEvent.ACTION_DOWN, 296, 235);
        touch(ball, MotionEvent.ACTION_MOVE, 146, 55);
        touch(ball, MotionEvent.ACTION_UP, 146, 55);
        assertArrayEquals(new int[]{122, 0}, at(ball));
        signIn(game, "", 0, result -> { });
        signIn(game, "7", 0, result -> { });
        tip(2);
        FloatWindowView again = windows(FloatWindowView.class).get(0);
        assertArrayEquals(new int[]{122, 0}, at(again));
        // The first tap opens the user center and marks the ball as clicked.
        tap(again, 10, 10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
        assertFalse(new BallPrefs().hasNotClickedBall());
        // Each further tap comes after 3 seconds of idle time; the first three show no toast and
        // the fourth shows the lock-touch prompt.
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            tap(again, 10, 10);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 4 ? text("m4399_ope_pop_lock_touch_prompt") : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void controllerShowsHidesCountsAndClockPrompt() throws Exception {
        Activity game = start(PopWinPosition.POS_RIGHT);
        // With ballEnabled false, sign-in shows no ball; the controller is then built by hand on
        // its own Notifier and started by publishing the current user.
        SdkManager.getInstance().getOptions().ballEnabled = false;
        signIn(game, "7", 0, result -> { });
        assertTrue(windows(FloatWindowView.class).isEmpty());
        SdkManager.getInstance().getOptions().ballEnabled = true;
        Notifier users = new Notifier();
        PopWindowController controller = new PopWindowController(users);
        users.publish(SdkManager.getInstance().currentUser());
        // showClockPrompt(true) brings the chain to five messages, and the clock prompt follows
        // the first one.
        controller.showClockPrompt(true);
        PopupTip tip = tip(5);
        tapNext(tip);
        assertEquals(text("m4399_ope_pop_clock_prompt"), tip.textItem.title);
        // After notice t2 is served, showClockPrompt(false) rebuilds the chain until its hint
        // count is 4; stepping to the end then shows t2's title.
        notice("t2", "Second");
        controller.showClockPrompt(false);
        assertTrue(await(() -> tip.getHintCount() == 4));
        while (tip.hasNext()) tip.onNextClicked(false);
        assertEquals("Nt2", tip.textItem.title);
        // Closing the tip removes its window.
        tapClose(tip);
        assertTrue(windows(PopupTip.class).isEmpty());
        // A count published on the SDK's message notifier reaches the controller's badge under the
        // key "message".
        SdkManager.getInstance().getMessageNotifier().publish(3);
        assertEquals(Integer.valueOf(3), controller.getBadgeCounts().get("message"));
        controller.dismiss();
        assertTrue(windows(FloatWindowView.class).isEmpty());
        controller.show();
        // show() brings the ball back at the position configured by POS_RIGHT.
        assertArrayEquals(new int[]{272, 211}, at(windows(FloatWindowView.class).get(0)));
    }

    @Test
    public void ballPrefsKeepEachFlagPerUser() throws Exception {
        Activity game = start(PopWinPosition.POS_LEFT);
        SdkManager.getInstance().getOptions().ballEnabled = false;
        // One BallPrefs instance is used for both users; each result follows whoever is signed in
        // at the time of the call.
        BallPrefs prefs = new BallPrefs();
        signIn(game, "1", 0, result -> { });
        // For a new user, the VIP and clock prompts can be consumed, notice "t" returns false, and
        // the ball counts as not clicked.
        assertTrue(prefs.consumeVipPrompt() && prefs.consumeClockPrompt(true) && !prefs.consumePromptNotice("t") && prefs.hasNotClickedBall());
        prefs.markBallClicked();
        prefs.markNewMsgRead("m");
        // Three calls return false and the fourth returns true, so the daily limit is reached on
        // the fourth check.
        for (int i = 0; i < 3; i++) assertFalse(prefs.isDailyLimitReached());
        assertTrue(prefs.isDailyLimitReached());
        // After the first use, every flag for user 1 has flipped, including notice "t", which now
        // returns true.
        assertFalse(prefs.consumeVipPrompt() || prefs.consumeClockPrompt(true) || !prefs.consumePromptNotice("t") || prefs.hasNotClickedBall() || !prefs.isNewMsgRead("m"));
        signIn(game, "2", 1, result -> { });
        // User 2 starts fresh: the clock prompt is consumed once with false and then again with
        // true.
        assertTrue(prefs.consumeVipPrompt() && prefs.consumeClockPrompt(false) && prefs.consumeClockPrompt(true) && !prefs.consumePromptNotice("t"));
        assertTrue(prefs.isVipPending() && !prefs.isNewMsgRead("m") && !prefs.isDailyLimitReached());
        // Clicking the ball clears both the pending VIP state and the not-clicked flag.
        prefs.markBallClicked();
        assertFalse(prefs.isVipPending() || prefs.hasNotClickedBall());
    }
}
