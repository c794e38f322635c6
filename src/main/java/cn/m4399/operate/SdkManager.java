/*
 * Holds the SDK's live state as one replaceable singleton. init builds a fresh manager and fills
 * its options, icons and ping thresholds from the settings resource. It then swaps that manager in
 * and starts the ticker and ping monitor. Other code reads state through getInstance(), so
 * anything that kept a reference to an earlier manager keeps its old user, notifiers and coupon
 * state. The user changes through setUser, which also publishes to the user notifier that init
 * hands to the pop window controller.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;

import cn.m4399.operate.coupon.CouponManager;
import cn.m4399.operate.coupon.CouponState;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's state after {@link OperateCenter#init}: the game's activity, the user, the settings
 * and the parts that the start sets up.
 */
public class SdkManager {
    /**
     * Not final, because init replaces it; the first instance has no activity or ticker, and no
     * settings applied.
     */
    private static SdkManager instance = new SdkManager();

    private Activity activity;
    private UserInfo user = new UserInfo();
    private ActivityTicker ticker;
    private final PingMonitor pingMonitor = new PingMonitor();
    private final Notifier messageNotifier = new Notifier();
    private final Notifier userObservable = new Notifier();
    private final CouponManager couponManager = new CouponManager();
    private final CouponState couponState = new CouponState();
    private final Options options = new Options();
    private final Config config = new Config();
    private final OnlineConfig onlineConfig = new OnlineConfig();
    FloatBall floatBall = new FloatBall(null);

    public static class Options {
        /**
         * The user center's URL.
         */
        public String userCenterOptions;
        public boolean ballEnabled = true;
    }

    public static class Config {
        public int popIcon;
        public int popIconActive;
    }

    /**
     * Settings that the server hands out; the ping thresholds start from the settings resource.
     */
    public static class OnlineConfig {
        public int pingFluentMax;
        public int pingNormalMax;
        public String customerServiceUrl;
        public String gameUnion;
        public String couponConfig;
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Sets the SDK up for the game's activity; a second call starts it over.
     */
    static void init(Activity activity) {
        // Only a manager set up by an earlier init has a ticker, so this stops the old ticker and
        // ping before they are replaced.
        if (instance.ticker != null) {
            instance.ticker.stop();
            instance.pingMonitor.stopPing();
        }
        // Must come before the settings reads below, which look up resources through AppContext.
        AppContext.set(activity);
        SdkManager sdk = new SdkManager();
        sdk.activity = activity;
        SdkConfig settings = SdkConfig.getInstance();
        sdk.options.userCenterOptions = settings.getServerUrl() + "usercenter/index.html";
        sdk.config.popIcon = ResUtils.drawableId("m4399_ope_ball_logo");
        sdk.config.popIconActive = ResUtils.drawableId("m4399_ope_ball_logo_active");
        // Seeds the thresholds that SettingsRequest may later overwrite from the server's answer.
        sdk.onlineConfig.pingFluentMax = settings.getPingFluentMax();
        sdk.onlineConfig.pingNormalMax = settings.getPingNormalMax();
        // Swapped in before the ticker and ping start, so from here on getInstance() returns the
        // new manager.
        instance = sdk;

        sdk.ticker = new ActivityTicker(settings.getTickerInterval());
        sdk.ticker.start();
        sdk.pingMonitor.startPing(settings.getPingHost());
        new PopWindowController(sdk.userObservable);
    }

    public static String sdkVersion() {
        return SdkConfig.getInstance().getSdkVersion();
    }

    public Activity getActivity() {
        return activity;
    }

    public UserInfo currentUser() {
        return user;
    }

    public UserInfo getUser() {
        return currentUser();
    }

    /**
     * Makes the user current and tells the ball; a user with an empty uid signs out.
     */
    public void setUser(UserInfo user) {
        // The user is replaced before publishing, so a listener that calls currentUser() sees the
        // new user.
        this.user = user;
        userObservable.publish(user);
    }

    public ActivityTicker getTicker() {
        return ticker;
    }

    public Options getOptions() {
        return options;
    }

    public Config getConfig() {
        return config;
    }

    public OnlineConfig onlineConfig() {
        return onlineConfig;
    }

    public OperateConfig gameConfig() {
        return OperateCenter.getInstance().getConfig();
    }

    /**
     * Publishes the count of unread messages as an Integer.
     */
    public Notifier getMessageNotifier() {
        return messageNotifier;
    }

    public CouponManager getCouponManager() {
        return couponManager;
    }

    public CouponState couponState() {
        return couponState;
    }

    public PingMonitor pingObservable() {
        return pingMonitor;
    }

    public FloatBall floatBall() {
        return floatBall;
    }

    public String deviceInfo() {
        JSONObject device = new JSONObject();
        // If a put throws, the fields added before it stay and the rest are left out.
        try {
            device.put("udid", udid())
                .put("brand", Build.BRAND)
                .put("model", Build.MODEL)
                .put("os", Build.VERSION.RELEASE)
                .put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Logger.warn("Device info: %s", e.getMessage());
        }
        return device.toString();
    }

    /**
     * An id made once for this device and kept in the preferences.
     */
    public String udid() {
        // Created on the first call and stored in the default preferences, so later calls and
        // later runs return the same value until the app's data is cleared.
        String udid = PreferenceStore2.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            PreferenceStore2.putString("udid", udid);
        }
        return udid;
    }
}
