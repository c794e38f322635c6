package cn.m4399.operate;

import android.app.Activity;

/**
 * The game's entry to the SDK: set the config, then init.
 */
public class OperateCenter {
    private static final OperateCenter INSTANCE = new OperateCenter();

    private OperateConfig config = new OperateConfig();
    private OnInitGlobalListener listener;

    public interface OnInitGlobalListener {
        /**
         * @param fromUserCenter true when the switch was asked for in the user center.
         */
        void onSwitchUserAccountFinished(boolean fromUserCenter, User user);
    }

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public void setConfig(OperateConfig config) {
        this.config = config;
    }

    public OperateConfig getConfig() {
        return config;
    }

    public OnInitGlobalListener getOnInitGlobalListener() {
        return listener;
    }

    public void init(Activity activity, OnInitGlobalListener listener) {
        this.listener = listener;
        SdkManager.init(activity);
    }
}
