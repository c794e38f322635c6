/*
 * A single shared instance gives the recharge flow the current user's uid and keeps the card
 * serial and password the user entered until setCard is called again.
 */
package cn.m4399.operate.recharge.model;

import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;

/**
 * The recharging user: the SDK's current user and the card that user entered.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private String serial;
    private String password;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        UserInfo user = SdkManager.getInstance().currentUser();
        // With no current user this returns null rather than the empty uid.
        return user == null ? null : user.uid;
    }

    public void setCard(String serial, String password) {
        this.serial = serial;
        this.password = password;
    }

    public String getSerial() {
        return serial;
    }

    public String getPassword() {
        return password;
    }
}
