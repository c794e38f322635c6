package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;

/**
 * The personal settings page of the SDK's server, as a user-center sub-page.
 */
public class PersonalSettingDialog extends AlUserCenterHtmlDialog {

    public PersonalSettingDialog(Activity activity) {
        super(activity, ResUtils.text(ResUtils.string("m4399_ope_personal_setting")),
                SdkConfig.getInstance().getServerUrl() + "personal_setting.html");
    }
}
