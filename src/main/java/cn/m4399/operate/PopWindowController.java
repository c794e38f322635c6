/*
 * Keeps the floating ball in step with login state and drives its popups. As an Observer, it
 * builds a new ball when it gets a UserInfo with a non-empty uid, tears the ball down on an empty
 * uid, and passes an Integer on to the ball as a count. Building the ball starts a chain of
 * requests: settings and coupon status, then the latest message once the coupon reply arrives, and
 * that reply in turn starts the notice request. All callbacks share the floatBall field, which a
 * logout can null in the meantime. BallPrefs holds the per-user flags that decide which prompts
 * appear.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.support.network.HttpResponse;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 控制悬浮球底层功能的控制器
 */
public class PopWindowController implements PopupModel.TouchLockListener, Observer {

    /**
     * Null until a logged-in user's ball is created, and null again after release; show, dismiss
     * and getBadgeCounts use it without checking.
     */
    private FloatBall floatBall;
    /**
     * hasLoaded lets the coupon prompt appear once per login, and promptShown does the same for
     * the new-message prompt; update clears both on login.
     */
    private boolean hasLoaded = false, promptShown = false;
    /**
     * Set when the user center is opened through onUserCenterClick; showClockPrompt does nothing
     * while it is set, and onTouch(false) clears it.
     */
    private boolean touchLocked = false;

    public PopWindowController(Observable observable) {
        observable.addObserver(this);
    }

    /**
     * fetchNotice is started first on every reply, success or not. A message prompt appears only
     * once per login and only when the latest id is not the id stored as read; otherwise the red
     * dot is lit if the ball was never clicked.
     */
    private void fetchAnnouncement() {
        new UserCenterRequest().requestLatest(new Callback<RedDotData>() {
            @Override
            public void onResult(ApiResult<RedDotData> result) {
                fetchNotice(); // 公告
                if (floatBall == null || !result.isSuccess()) return;
                final String id = result.getData().getJson().optString("id");
                if (!promptShown && !new BallPrefs().isNewMsgRead(id)) {
                    floatBall.showMessage(
                        new PopupModel.ContentBuilder()
                            .setContent(ResUtils.getString(ResUtils.stringId("m4399_ope_pop_msg_prompt")))
                            .setDismissible(true)
                            .setHighlighted(true)
                            .build(), new PopupModel.ClickListener() {
                            @Override
                            public void onClick() {
                                StatReporter.report(3);
                                // The id is stored as read only after the complaint list loads
                                // successfully.
                                showComplaintList(id);
                            }
                        }
                    );
                    floatBall.setRedDot(true);
                    promptShown = true;
                } else if (new BallPrefs().hasNotClickedBall()) {
                    floatBall.setRedDot(true);
                }
            }
        });
    }

    private SdkManager session() {
        return SdkManager.getInstance();
    }

    /**
     * Needs a non-null floatBall; the red dot is cleared before the dialog opens.
     */
    private void openUserCenter() {
        StatReporter.report(5);
        floatBall.setRedDot(false);
        new UserCenterDialog(SdkManager.getInstance().getActivity(),
            SdkManager.getInstance().getOptions().userCenterOptions).show();
    }

    public Map<String, Integer> getBadgeCounts() {
        return floatBall.getBadgeCounts();
    }

    /**
     * 以原有的状态显示悬浮球
     */
    public void show() {
        floatBall.restore();
    }

    public void onUserCenterClick() {
        touchLocked = true;
        openUserCenter();
    }

    /**
     * 隐藏悬浮球
     */
    public void dismiss() {
        floatBall.hide();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UserInfo) {
            // A non-empty uid means a login: any old ball is replaced and both prompt flags are
            // reset for the new user. An empty uid releases the ball.
            if (EmptyChecker.notEmpty(new CharSequence[]{((UserInfo) data).uid})) {
                createPopWindow();
                hasLoaded = false;
                promptShown = false;
            } else {
                release();
            }
        } else if (data instanceof Integer) {
            // Count updates that arrive while there is no ball are dropped.
            if (floatBall != null) {
                floatBall.updateCount((int) data);
            }
        }
    }

    /**
     * Detaches from the message notifier before destroying the ball, so no more count updates
     * reach this controller. Nulling the field makes later callbacks see no ball.
     */
    private void release() {
        if (floatBall != null) {
            session().getMessageNotifier().deleteObserver(this);
            floatBall.destroy();
            floatBall.setTouchLockListener(null);
            floatBall = null;
        }
    }

    private void fetchCouponStatus() {
        SdkManager.getInstance().getCouponManager().fetch(new Callback<HttpResponse>() {
            @Override
            public void onResult(ApiResult<HttpResponse> result) {
                // 更新优惠券提示文字
                if (result.getData().getJson().optInt("code") == 200 && !hasLoaded) {
                    hasLoaded = true;
                    int seconds = session().getCouponManager().delaySeconds();
                    if (floatBall == null) return;

                    // Minutes round down with a floor of one: 30 s gives 0 and then 1, and 150 s
                    // gives 2. A delay of exactly 0 s uses the receive text instead.
                    int mins = seconds / 60;
                    if (mins == 0) mins = 1;
                    String content = (seconds == 0)
                        ? ResUtils.getString(ResUtils.stringId("m4399_ope_delay_coupon_receive"))
                        : ResUtils.format(ResUtils.stringId("m4399_ope_pop_delay_prompt"), new Object[]{mins});
                    floatBall.showMessage(
                        new PopupModel.ContentBuilder()
                            .setContent(content)
                            .setDismissible(true)
                            .build(), new PopupModel.ClickListener() {
                            @Override
                            public void onClick() {
                                // 打开优惠券列表
                                new CouponListDialog(
                                    session().getActivity(),
                                    SdkManager.getInstance().onlineConfig().couponConfig).show();
                            }
                        }
                    );
                }
                fetchAnnouncement(); // 然后检查新消息
            }
        });
    }

    /**
     * 请求设置，成功时显示红点，然后请求优惠券状态。
     */
    private void fetchSettings() {
        // The settings reply only lights the red dot. fetchCouponStatus is called right after this
        // request starts, not from its callback.
        new SettingsRequest().request(new Callback<Void>() {
            @Override
            public void onResult(ApiResult<Void> result) {
                if (floatBall == null || !result.isSuccess()) return;
                floatBall.setRedDot(true);
            }
        });
        fetchCouponStatus();
    }

    private void fetchNotice() {
        new AnnouncementRequest().request(new Callback<RedDotData>() {
            @Override
            public void onResult(ApiResult<RedDotData> result) {
                if (!result.isSuccess()) return;
                final RedDotData notice = result.getData();
                // Reading the flag also stores it, keyed by the notice's "time" field and the
                // user, so each notice gets at most one popup, even when no ball exists to show
                // it.
                boolean read = new BallPrefs().consumePromptNotice(notice.getJson().optString("time"));
                if (floatBall != null && !read) {
                    floatBall.showMessage(
                        new PopupModel.ContentBuilder()
                            .setTitle(notice.getJson().optString("title"))
                            .setContent(notice.getJson().optString("content"))
                            .setDismissible(true)
                            .setHighlighted(true)
                            .build(), new PopupModel.ClickListener() {
                            @Override
                            public void onClick() {
                                StatReporter.report(4);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // The click opens the notice's "url" with a VIEW intent, and only
                                // when an activity is available.
                                intent.setData(Uri.parse(notice.getJson().optString("url")));
                                Activity activity = session().getActivity();
                                if (activity != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    );
                }
            }
        });
    }

    private void createPopWindow() {
        // Does nothing when the options turn the ball off.
        if (!SdkManager.getInstance().getOptions().ballEnabled) return;
        if (floatBall != null) {
            floatBall.destroy();
        }

        // Any failure while building is reported and printed, not rethrown.
        try {
            // 监听通知更新
            SdkManager.getInstance().getMessageNotifier().addObserver(this);

            PopupModel.Builder model = PopupModel.builder(SdkManager.getInstance().getActivity())
                .setIcons(
                    SdkManager.getInstance().getConfig().popIcon,
                    SdkManager.getInstance().getConfig().popIconActive
                )
                .setPosition(OperateCenter.getInstance().getConfig().getPopWinPosition().ordinal())
                .setLogoStyle(OperateCenter.getInstance().getConfig().getPopLogoStyle());
            // The order is: attach, then set the touch-lock listener, then apply the prompts, then
            // start the requests.
            floatBall = new FloatBall(model);
            floatBall.attach();
            floatBall.setTouchLockListener(this);

            // Must follow attach, since it calls methods on floatBall.
            applyPromptState();

            fetchSettings();
        } catch (Exception e) {
            new ErrorReporter().tag("operate.popwindow.create").error(e).report();
            e.printStackTrace();
        }
    }

    @Override
    public void onTouch(boolean locked) {
        // A locked touch counts toward the daily limit, and the toast appears from the fourth
        // locked touch of the day for this user.
        if (locked) {
            if (new BallPrefs().isDailyLimitReached()) {
                ToastHelper.show(ResUtils.stringId("m4399_ope_pop_lock_touch_prompt"));
            }
        } else {
            // An unlocked touch clears the lock, marks the ball clicked (the plain flag, plus the
            // VIP flag for VIP users) and opens the user center.
            touchLocked = false;
            new BallPrefs().markBallClicked();
            openUserCenter();
        }
    }

    /**
     * Lights the red dot for a pending VIP. The close tip appears once per user, because
     * consumeVipPrompt stores that it was shown.
     */
    private void applyPromptState() {
        if (new BallPrefs().isVipPending()) {
            floatBall.setRedDot(true);
        }
        if (new BallPrefs().consumeVipPrompt()) {
            floatBall.showTip(
                new PopupModel.ContentBuilder()
                    .setTitle(ResUtils.getString(ResUtils.stringId("m4399_ope_pop_close_prompt")))
                    .setContent(ResUtils.getString(ResUtils.stringId("m4399_ope_pop_close_prompt_content")))
                    .build());
        }
    }

    /**
     * On success, opens the page url in a dialog, marks the ball clicked and the id read, and
     * clears the dot. On failure, shows a network toast and leaves the id unread, so the prompt
     * can return.
     */
    private void showComplaintList(final String announcementId) {
        new UserCenterRequest().requestPage("complaintList", new Callback<RedDotData>() {
            @Override
            public void onResult(ApiResult<RedDotData> result) {
                if (result.isSuccess()) {
                    new AlUserCenterHtmlDialog(session().getActivity(), ResUtils.getString(ResUtils.stringId("m4399_ope_usercenter_information_center")),
                        result.getData().getJson().optString("url")).show();
                    new BallPrefs().markBallClicked();
                    new BallPrefs().markNewMsgRead(announcementId);
                    // A logout during the request leaves no ball
                    if (floatBall != null) floatBall.setRedDot(false);
                } else {
                    ToastHelper.show(ResUtils.stringId("m4399_ope_coupon_network_abnormal"));
                }
            }
        });
    }

    /**
     * The clock tip appears once per user; after that, each call fetches the announcement instead.
     */
    public void showClockPrompt(boolean animated) {
        if (floatBall == null || touchLocked) return;
        if (new BallPrefs().consumeClockPrompt(true)) {
            if (animated) floatBall.playAnimation();
            floatBall.showTip(
                new PopupModel.ContentBuilder()
                    .setTitle(ResUtils.getString(ResUtils.stringId("m4399_ope_pop_clock_prompt")))
                    .setContent(ResUtils.getString(ResUtils.stringId("m4399_ope_pop_clock_prompt_content")))
                    .build());
        } else {
            fetchAnnouncement();
        }
    }
}
