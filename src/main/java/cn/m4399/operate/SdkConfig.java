/*
 * Reads the SDK's settings from string resources on each call, with nothing cached; numeric
 * settings are parsed by SettingsReader.
 */
package cn.m4399.operate;

/**
 * The SDK's settings, from the settings resource.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A blank or non-numeric string gives 0: " 30 " reads as 30 and "abc" reads as 0.
     */
    private static int readInt(String name) {
        return SettingsReader.readInt(ResUtils.getString(name), 0);
    }

    public String getServerUrl() {
        // Callers append paths straight onto this value, so it must end with a separator.
        return ResUtils.getString("m4399_ope_server_url");
    }

    public String getPingHost() {
        return ResUtils.getString("m4399_ope_ping_host");
    }

    public int getOrderExpireHours() {
        return readInt("m4399_ope_order_expire_hours");
    }

    public int getTickerInterval() {
        return readInt("m4399_ope_ticker_interval");
    }

    public String getSdkVersion() {
        return ResUtils.getString("m4399_ope_sdk_version");
    }

    public int getPingFluentMax() {
        return readInt("m4399_ope_ping_fluent_max");
    }

    public int getPingNormalMax() {
        return readInt("m4399_ope_ping_normal_max");
    }
}
