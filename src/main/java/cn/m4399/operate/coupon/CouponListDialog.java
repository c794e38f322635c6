package cn.m4399.operate.coupon;

import android.app.Activity;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;

/**
 * The coupon list page at the URL the config gives, as a user-center sub-page.
 */
public class CouponListDialog extends AlUserCenterHtmlDialog {

    public CouponListDialog(Activity activity, String url) {
        super(activity, ResUtils.text(ResUtils.string("m4399_ope_coupon_list")), url);
    }
}
