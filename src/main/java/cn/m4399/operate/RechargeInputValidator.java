package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.recharge.model.ChannelInfo;
import cn.m4399.operate.recharge.model.UserManager;
import cn.m4399.operate.recharge.ui.widget.RechargeToast;

/**
 * Validator to check user input during recharging.
 */
public class RechargeInputValidator implements InputValidator {
    // Serial rules for specified channels: {ChannelId, SerialCount, PasswordCount}
    public static final int[][] SERIAL_RULES = new int[][]{
        {160, 16, 16},
        {161, 17, 18},
        {162, 15, 19},
        {163, 19, 18},
        {222, 16, 16}
    };

    /**
     * Check the serial and password of the order against the rules of the channel.
     *
     * @param context App context
     * @param account Holder of the entered serial and password.
     * @param channel The channel to charge for.
     * @return True if the serial and password fit the channel, otherwise false.
     */
    @Override
    public boolean validateOrder(Context context, UserManager account, int channel) {
        // Stays false when the channel is unknown, so an unknown channel fails with no toast.
        boolean validated = false;

        if (account == null) {
            RechargeToast.show(context, ResUtils.getString(ResUtils.stringId("m4399_rec_error_order")), 2000);
            return false;
        }

        String serial = account.getSerial();
        String password = account.getPassword();

        // Blank serial or password is rejected before the channel lookup.
        if (SettingsReader.isBlank(serial) || SettingsReader.isBlank(password)) {
            RechargeToast.show(context, ResUtils.getString(ResUtils.stringId("m4399_rec_empty_serial_passwd")), 2000);
            return false;
        }

        ChannelInfo ch = ChannelRepository.findChannel(channel);

        if (ch != null) {
            // Channels with no row in SERIAL_RULES pass with any lengths.
            validated = true;
            // 校验充值卡号密码是否正确
            for (int i = 0; i < SERIAL_RULES.length; i++) {
                if (SERIAL_RULES[i][0] == channel) {
                    int serialCount = SERIAL_RULES[i][1];
                    int psdCount = SERIAL_RULES[i][2];

                    // Lengths must match exactly; for example, channel 161 needs a 17-character
                    // serial and an 18-character password.
                    if (serialCount != serial.length()) {
                        validated = false;
                        RechargeToast.show(
                            context,
                            ResUtils.format(
                                ResUtils.stringId("m4399_rec_error_serial"),
                                new Object[]{ch.details.name, serialCount, psdCount}
                            ), 2000);
                        // Only the first length error shows a toast; the serial check comes before
                        // the password check.
                        break;
                    } else if (psdCount != password.length()) {
                        validated = false;
                        RechargeToast.show(
                            context,
                            ResUtils.format(
                                ResUtils.stringId("m4399_rec_error_psword"),
                                new Object[]{ch.details.name, serialCount, psdCount}
                            ), 2000);
                        break;
                    }
                }
            }
        }
        return validated;
    }

    /**
     * validate serial and password fields.
     *
     * @param context  Recharge context
     * @param serial   Card number.
     * @param password Password for card.
     * @return Always true.
     */
    @Override
    public boolean validateDefault(Context context, String serial, String password) {
        return true;
    }
}
