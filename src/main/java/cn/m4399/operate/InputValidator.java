package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.recharge.model.UserManager;

/**
 * Checks the user's input before a recharge.
 */
public interface InputValidator {
    boolean validateOrder(Context context, UserManager account, int channel);

    boolean validateDefault(Context context, String serial, String password);
}
