/*
 * Main user-center dialog that hosts a web page and exposes native features to it through the
 * personalCenter JS bridge. While it is open, it observes ping values and pushes a labelled
 * latency text into the page. It also hides the float ball and refreshes a message red dot after
 * each page load. initViews registers the observer and hides the ball, and dismiss removes the
 * observer and shows the ball again before the base dismiss. Web clicks open sub-pages as
 * AlUserCenterHtmlDialog, or route into the game center app when it supports the action, or show a
 * fallback message.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.MessageHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.extension.ics.CustomerServiceWebFragment;
import cn.m4399.operate.extension.person.PersonalSettingDialog;
import cn.m4399.operate.SettingsReader;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserCenterRequest;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.HtmlWebViewClient;
import cn.m4399.operate.BallPrefs;
import cn.m4399.operate.RedDotData;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.ActivityCheck;
import cn.m4399.operate.account.AccountSwitcher;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends AlHtmlCloseDialog
        implements Observer {

    public UserCenterDialog(@NonNull final Activity activity, String url) {
        // Passes position 2 to HtmlDialog, while the sub-pages use 0.
        super(activity, url, 2,
                new AbsDialog.Builder()
                        .setLayout(ResUtils.layout("m4399_ope_dialog_user_center_html")));
    }

    /**
     * Asks for the latest message on each page load. If the request fails, or the message id is
     * already marked read, the page is not told to show the dot.
     */
    private void refreshRedDot() {
        new UserCenterRequest().requestLatest(new Callback<RedDotData>() {
            @Override
            public void onResult(ApiResult<RedDotData> r) {
                if (!r.isSuccess()) return;

                // optString gives an empty string when the id field is missing, so BallPrefs
                // decides on that value.
                final String newMsgId = r.getData().getJson().optString("id");
                if (new BallPrefs().isNewMsgRead(newMsgId)) return;
                webView.evaluateJs("javascript:window.msgRedDotVisible();");
            }
        });
    }

    @Override
    public void dismiss() {
        // The observer is removed first, so no ping update reaches the web view during or after
        // teardown; the float ball hidden in initViews becomes visible again.
        SdkManager.getInstance().pingObservable().deleteObserver(this);
        SdkManager.getInstance().floatBall().setVisible(true);
        super.dismiss();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Exposes UserCenterJsInterface to the page under the name personalCenter; every
        // @JavascriptInterface method below can be called from page script.
        webView.addJsInterface(new UserCenterJsInterface(), "personalCenter");
        SdkManager.getInstance().pingObservable().addObserver(this);
        SdkManager.getInstance().floatBall().setVisible(false);
        // Replaces the web view client so each finished page load also triggers refreshRedDot().
        webView.setWebViewClient(new HtmlWebViewClient(getOwnerActivity(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshRedDot();
            }
        });

        // Set WebView's rounded corner.
        final int radius = IndexHelper.dp2px(20);
        // Only one corner decoration stays visible: the top one when the dialog slides from the
        // bottom, the left one otherwise.
        if (IndexHelper.fromBottom()) {
            findViewById(ResUtils.id("m4399_ope_id_iv_left_corner")).setVisibility(View.GONE);
        } else {
            findViewById(ResUtils.id("m4399_ope_id_iv_top_corner")).setVisibility(View.GONE);
        }
        // Overrides the radius-0 corners set by the base initViews with the rounded radius.
        CornerLinearLayout webContainer = (CornerLinearLayout) findViewById(ResUtils.id("m4399_ope_id_ll_container"));
        IndexHelper.applyCorner(parentLayout, webContainer, radius);
    }

    @Override
    public void update(Observable o, final Object arg) {
        String ping;
        // The observable must deliver an Integer; any other type makes this cast throw.
        int ms = (Integer) arg;
        // If pingFluentMax were 100 and pingNormalMax 200, then 50 ms would be fluent, 150 normal,
        // 250 unsmooth, and 0 or a negative value would give the no-value text.
        if (ms <= 0) {
            ping = ResUtils.format(ResUtils.string("m4399_ope_ping_no_value"), new Object[]{ms});
        } else if (ms < SdkManager.getInstance().onlineConfig().pingFluentMax) {
            ping = ResUtils.format(ResUtils.string("m4399_ope_ping_fluent"), new Object[]{ms});
        } else if (ms < SdkManager.getInstance().onlineConfig().pingNormalMax) {
            ping = ResUtils.format(ResUtils.string("m4399_ope_ping_normal"), new Object[]{ms});
        } else {
            ping = ResUtils.format(ResUtils.string("m4399_ope_ping_unsmooth"), new Object[]{ms});
        }
        // The formatted label is inserted as a single-quoted string argument to the page's
        // pingObservable function.
        webView.evaluateJs("javascript:window.pingObservable('" + ping + "');");
    }

    /**
     * Sub-pages are created on the UI thread because bridge methods are called on a WebView
     * background thread, not the main thread.
     */
    private void openSubPage(final String title, final String url) {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlUserCenterHtmlDialog subPage = new AlUserCenterHtmlDialog(getOwnerActivity(),
                        title, url);
                subPage.show();
            }
        });
    }

    @Keep
    private class UserCenterJsInterface {

        @JavascriptInterface
        public void alHtmlClick(String clickDataJson) {
            try {
                // Malformed JSON throws JSONException, which is printed and ignored, so nothing
                // opens.
                JSONObject clickData = new JSONObject(clickDataJson);
                String source = clickData.optString("name");
                String url;
                // For feedback, ?tab=question&sdk_version= plus the SDK version is appended. For
                // example, url U becomes U?tab=question&sdk_version=V, even when U already has a
                // query.
                if (source.equals(ResUtils.text(ResUtils.string("m4399_ope_feedback")))) {
                    url = clickData.optString("url") + "?tab=question&sdk_version=" +
                            SdkManager.sdkVersion();
                } else {
                    url = clickData.optString("url");
                }
                openSubPage(source, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backPressed() {
            // Ignored when the owner activity is gone; otherwise the dismiss is posted to the UI
            // thread.
            if (!ActivityCheck.isAlive(getOwnerActivity())) return;

            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void circleItemClick(String clickDataJson) {
            try {
                JSONObject clickData = new JSONObject(clickDataJson);
                // getInt throws when tid is missing or not numeric, and the catch below then skips
                // the routing.
                int tid = clickData.getInt("tid");
                if (RouterHelper.isSupported("com.m4399.gamecenter.action.ROUTER")) {
                    // Screen orientation comes from the game config, with 0 when it cannot be
                    // read, and is passed along to the thread route.
                    int orientation = SettingsReader.readInt(SdkManager.getInstance().gameConfig().screenOrientation, 0);
                    RouterHelper.routeToThread(getOwnerActivity(), tid, orientation, null);
                } else {
                    MessageHelper.show(getOwnerActivity(), ResUtils.string(
                            "m4399_ope_pop_game_circle_msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String device() {
            return SdkManager.getInstance().deviceInfo();
        }

        @JavascriptInterface
        public void dynamicClick() {
            // Routes to the zone topic only when the game center supports that action; otherwise a
            // popup message is shown.
            if (RouterHelper.isSupported("com.m4399.gamecenter.action.ZONE_TOPIC")) {
                RouterHelper.routeToZoneTopic(getOwnerActivity());
            } else {
                MessageHelper.show(getOwnerActivity(), ResUtils.string("m4399_ope_pop_game_circle_msg"));
            }
        }

        @JavascriptInterface
        public String gameKey() {
            return OperateCenter.getInstance().getConfig().getGameKey();
        }

        @JavascriptInterface
        public String gameUnion() {
            return SdkManager.getInstance().onlineConfig().gameUnion;
        }

        @JavascriptInterface
        public void giftClick(String gameData) {
            try {
                JSONObject clickData = new JSONObject(gameData);
                final String action = clickData.optString("action");
                // The action string comes from the page and is checked for support before routing.
                if (RouterHelper.isSupported(action)) {
                    // A GAME_DETAILS action shows a no-gift toast and still routes to the game
                    // details.
                    if (action.contains("GAME_DETAILS")) {
                        ToastHelper.show(ResUtils.string("m4399_ope_no_gift"));
                    }
                    RouterHelper.routeAction(getOwnerActivity(), action);
                } else {
                    MessageHelper.show(getOwnerActivity(), ResUtils.string(
                            "m4399_ope_pop_gift_bag_msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isNewCouponState() {
            // Read and clear: the first call after the state was set returns true, and later calls
            // return false until the state is set again.
            boolean isNewCouponState = SdkManager.getInstance().couponState().isNew();
            SdkManager.getInstance().couponState().setNew(false);
            return isNewCouponState;
        }

        @JavascriptInterface
        public void itemClick(String clickDataJson) {
            try {
                JSONObject clickData = new JSONObject(clickDataJson);
                String source = clickData.optString("source");
                String action = clickData.optString("action");
                // Sources other than circle, strategy, coupon and service match no case and do
                // nothing.
                switch (source) {
                    case "circle":
                        if (RouterHelper.isSupported(action)) {
                            RouterHelper.routeToCircle(getOwnerActivity());
                        } else {
                            MessageHelper.show(getOwnerActivity(),
                                    ResUtils.string("m4399_ope_pop_game_circle_msg"));
                        }
                        break;
                    case "strategy":
                        if (RouterHelper.isSupported(action)) {
                            RouterHelper.routeTo(getOwnerActivity(), 1);
                        } else {
                            MessageHelper.show(getOwnerActivity(),
                                    ResUtils.string("m4399_ope_pop_user_raiders_msg"));
                        }
                        break;
                    case "coupon":
                        // The coupon dialog is built and shown on the UI thread with the online
                        // coupon config.
                        getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CouponListDialog dialog = new CouponListDialog(getOwnerActivity(),
                                        SdkManager.getInstance().onlineConfig().couponConfig);
                                dialog.show();
                            }
                        });
                        break;
                    case "service":
                        // Starting an activity does not need the UI thread, so this case runs
                        // directly on the bridge thread.
                        AbsActivity.with(getOwnerActivity(), UserCenterActivity.class)
                                .fragment(CustomerServiceWebFragment.class)
                                .extra("AbsFragment.KEY_FRAGMENT_TITLE",
                                        ResUtils.text(ResUtils.string("m4399_ope_customer_service_web_title")))
                                .extra("HtmlFragment.KEY_ENTRY_URL", SdkManager.getInstance().onlineConfig().customerServiceUrl)
                                .start();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void personalSettingClick() {
            // The settings dialog needs the UI thread, so it is posted there.
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PersonalSettingDialog(getOwnerActivity()).show();
                }
            });
        }

        @JavascriptInterface
        public void recommendItemClick(String clickDataJson) {
            try {
                JSONObject clickData = new JSONObject(clickDataJson);
                String source = clickData.optString("name");
                String url = clickData.optString("url");
                // optInt gives 0 when id is missing or not numeric, and that 0 is still passed to
                // routeToGame.
                int id = clickData.optInt("id");
                if (RouterHelper.isSupported("com.m4399.gamecenter.action.ROUTER")) {
                    RouterHelper.routeToGame(getOwnerActivity(), 0, id);
                } else {
                    openSubPage(source, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void serviceClick() {
            // Opens the same customer-service fragment as the service case of itemClick.
            AbsActivity.with(getOwnerActivity(), UserCenterActivity.class)
                    .fragment(CustomerServiceWebFragment.class)
                    .extra("AbsFragment.KEY_FRAGMENT_TITLE",
                            ResUtils.text(ResUtils.string("m4399_ope_customer_service_web_title")))
                    .extra("HtmlFragment.KEY_ENTRY_URL", SdkManager.getInstance().onlineConfig().customerServiceUrl)
                    .start();
        }

        @JavascriptInterface
        public void switchAccount() {
            // Without game center support for switching users, a message is shown and nothing else
            // happens.
            if (!RouterHelper.isSupported("com.m4399.gamecenter.action.SWITCH_USER")) {
                MessageHelper.show(getOwnerActivity(), ResUtils.string("m4399_ope_pop_user_center_msg"));
                return;
            }

            AccountSwitcher.switchUser(getOwnerActivity(), 22, new Callback<UserInfo>() {
                @Override
                public void onResult(ApiResult<UserInfo> r) {
                    // On success the page reloads its user view and the global listener is told
                    // the switch finished. A failed switch is ignored.
                    if (r.isSuccess()) {
                        webView.evaluateJs("javascript:window.userRefresh();");
                        OperateCenter.getInstance().getOnInitGlobalListener()
                                .onSwitchUserAccountFinished(true, r.getData().toUser());
                    }
                }
            });
        }

        @JavascriptInterface
        public String udId() {
            return SdkManager.getInstance().udid();
        }

        @JavascriptInterface
        public String user() {
            // Builds a JSON object with the current user's uid, access token, state, avatar, nick
            // and name; a put failure is printed and the fields gathered so far are still
            // returned.
            UserInfo userInfo = SdkManager.getInstance().currentUser();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", userInfo.uid);
                jsonObject.put("accessToken", userInfo.accessToken);
                jsonObject.put("state", userInfo.state);
                jsonObject.put("avatar", userInfo.avatar);
                jsonObject.put("nick", userInfo.nick);
                jsonObject.put("name", userInfo.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void websiteClick() {
            // Routes with id 0 when the router action is supported, and shows a website message
            // otherwise.
            if (RouterHelper.isSupported("com.m4399.gamecenter.action.ROUTER")) {
                RouterHelper.routeTo(getOwnerActivity(), 0);
            } else {
                MessageHelper.show(getOwnerActivity(), ResUtils.string("m4399_ope_pop_website_msg"));
            }
        }
    }
}
