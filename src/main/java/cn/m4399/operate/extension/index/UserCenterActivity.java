/*
 * Activity that hosts user-center fragments, such as customer service. It uses slide animations
 * whose direction follows IndexHelper.fromBottom(): from the bottom or from the right. The same
 * transition is applied on open and on finish, and the navigation bar is made transparent where
 * the platform allows it.
 */
package cn.m4399.operate.extension.index;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

public class UserCenterActivity extends AbsActivity {

    private void applyTransition() {
        // Picks the bottom slide pair or the right slide pair as a whole, so the enter and exit
        // animations always match.
        boolean fromBottom = IndexHelper.fromBottom();
        overridePendingTransition(
                fromBottom ? ResUtils.anim("m4399_ope_dialog_slide_in_bottom") :
                        ResUtils.anim("m4399_ope_support_slide_in_right"),
                fromBottom ? ResUtils.anim("m4399_ope_dialog_slide_out_bottom") :
                        ResUtils.anim("m4399_ope_support_slide_out_right"));
    }

    private void setTransparentNavigationBar() {
        // setNavigationBarColor exists only from API 21, so older devices keep their default
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that it replaces the default close animation.
        applyTransition();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the content is set, so the opening uses the slide animation chosen above.
        applyTransition();
        setContentView(ResUtils.layout("m4399_ope_usercenter_activity"));
        setTransparentNavigationBar();
    }
}
