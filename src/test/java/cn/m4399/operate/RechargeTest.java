/*
 * Covers the recharge checks: order validation and its toast messages, per-channel card length
 * rules, the local order database with its sorting, expiry and per-user filtering, and the
 * SMS-miss fragment. check() clears toasts, runs the validator for one channel and returns the
 * toast text it left, or null when there is none.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.TextView;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.OrderState;
import cn.m4399.operate.recharge.model.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private Activity game;
    /**
     * A single UserManager instance is shared, and each step sets the card it needs before
     * checking.
     */
    private final UserManager account = UserManager.getInstance();

    @Before
    public void start() {
        game = SdkTestSupport.startSdk(new OperateConfig());
    }

    private String check(UserManager account, int channel, boolean valid) {
        ShadowToast.reset();
        assertEquals(valid, new RechargeInputValidator().validateOrder(game, account, channel));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void validateOrder() {
        // A null account fails with the order-error toast.
        assertEquals(ResUtils.getString("m4399_rec_error_order"), check(null, 160, false));
        // A blank serial fails with the empty serial-or-password toast.
        account.setCard(" ", "1234567890123456");
        assertEquals(ResUtils.getString("m4399_rec_empty_serial_passwd"), check(account, 160, false));
        account.setCard("1234567890123456", "1234567890123456");
        assertEquals(null, check(account, 160, true));
        // Channel 999 fails without showing any toast.
        assertEquals(null, check(account, 100, true));
        assertEquals(null, check(account, 999, false));
    }

    @Test
    public void lengthRules() {
        account.setCard("1234567890123456", "1");
        // For channel 161 the number must have 17 characters and the password 18; each wrong part
        // gets its own message.
        assertEquals("Wrong card number: a unicom recharge card has a 17-character number and a 18-character password.",
            check(account, 161, false));
        account.setCard("12345678901234567", "12345678901234567");
        assertEquals("Wrong password: a unicom recharge card has a 17-character number and a 18-character password.",
            check(account, 161, false));
        account.setCard("12345678901234567", "123456789012345678");
        check(account, 161, true);
    }

    private static Order order(String uid, String number, long ptime, int state) {
        // Only the uid, order number, time and state vary; the time is passed as a string of
        // milliseconds.
        return new Order(uid, "n", "g", "u", "s", "c", "m", "6", "sub", String.valueOf(ptime), number, state);
    }

    private static String numbers(Order[] orders) {
        List<String> numbers = new ArrayList<>();
        for (Order order : orders) numbers.add(order.getOrderNo() + order.getState().getCode());
        return numbers.toString();
    }

    @Test
    public void orderStore() {
        SdkTestSupport.signIn(game, "u1", 0, r -> { });
        OrderDatabase store = new OrderDatabase("orders.db");
        long now = System.currentTimeMillis();
        store.insertOrder(order("u1", "", now, 2));
        store.insertOrder(order("u1", "A", now - 2, 2));
        store.insertOrder(order("u1", "A", now, 1));
        store.insertOrder(order("u1", "B", now - 1, 1));
        store.insertOrder(order("u1", "C", now, 0));
        store.insertOrder(order("u1", "D", now - 73 * 3600 * 1000L, 3));
        // The order with an empty number is not stored, and the second A is ignored, so the first
        // A with state 2 remains. Orders are listed newest first: C, B, A, then D, which is 73
        // hours old.
        assertEquals("[C0, B1, A2, D3]", numbers(store.getAllOrders()));
        store.updateState("B", 3);
        // States 2 and 3 both count as pending, still in newest-first order.
        assertEquals("[B3, A2, D3]", numbers(store.getPendingOrders()));
        // FAILED matches state 0.
        assertEquals("[C0]", numbers(store.getOrdersByState(OrderState.FAILED)));
        store.deleteOrder("C");
        // A fresh OrderDatabase on the same file no longer lists D, which is older than the
        // default expiry.
        assertEquals("[B3, A2]", numbers(new OrderDatabase("orders.db").getAllOrders()));
        int hours = ResUtils.stringId("m4399_ope_order_expire_hours");
        Resources res = game.getResources();
        // These Resources answer 720 for the expiry-hours string and defer to the real resources
        // for every other id. They are installed through a context wrapper whose application
        // context is the wrapper itself.
        Resources thirtyDays = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            public String getString(int id) {
                return id == hours ? "720" : res.getString(id);
            }
        };
        AppContext.set(new ContextWrapper(game) {
            public Context getApplicationContext() {
                return this;
            }

            public Resources getResources() {
                return thirtyDays;
            }
        });
        // Even with 720 hours, D stays gone, so the earlier removal was a deletion rather than a
        // filter.
        assertEquals("[B3, A2]", numbers(new OrderDatabase("orders.db").getAllOrders()));
    }

    @Test
    public void ordersOfCurrentUser() {
        SdkTestSupport.signIn(game, "u1", 0, r -> { });
        OrderDatabase store = new OrderDatabase("users.db");
        long now = System.currentTimeMillis();
        store.insertOrder(order("u1", "A", now, 2));
        store.insertOrder(order("u2", "B", now, 2));
        // Pending orders are limited to the signed-in user u1.
        assertEquals("[A2]", numbers(store.getPendingOrders()));
        SdkTestSupport.signIn(game, "u2", 0, r -> { });
        // After switching to u2, both the listing and the state query show only u2's orders, and
        // state 2 matches PAID.
        assertEquals("[B2]", numbers(store.getAllOrders()));
        assertEquals("[B2]", numbers(store.getOrdersByState(OrderState.PAID)));
    }

    @Test
    public void smsMissFragment() throws Exception {
        Fragment fragment = new SmsMissFragmentFactory().create(true, true);
        game.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Built with both flags true, the fragment's view is a TextView showing the missing-card
        // text.
        assertEquals(ResUtils.getString("m4399_rec_sms_miss_card"), ((TextView) fragment.getView()).getText().toString());
    }
}
