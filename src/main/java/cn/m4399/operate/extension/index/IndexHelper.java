package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.SdkManager;

public final class IndexHelper {

    private static final String ACTION_CLOSE = "cn.m4399.operate.action.CLOSE_USER_CENTER";

    /**
     * The user center slides in from the bottom when the game is in portrait, else from the right.
     */
    public static boolean fromBottom() {
        return SdkManager.getInstance().getActivity().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(int dp) {
        return (int) (dp * AppContext.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static IntentFilter closeFilter() {
        return new IntentFilter(ACTION_CLOSE);
    }

    /**
     * Closes every open user-center page.
     */
    public static void close(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_CLOSE));
    }

    /**
     * Places the container on the side it slides from, three quarters of the screen high in
     * portrait and half of it wide in landscape, and rounds its two inner corners.
     */
    public static void applyCorner(RelativeLayout parent, CornerLinearLayout container, int radius) {
        DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (fromBottom()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = metrics.heightPixels * 3 / 4;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.setCornerRadii(radius, radius, 0, 0);
        } else {
            params.width = metrics.widthPixels / 2;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            container.setCornerRadii(radius, 0, 0, radius);
        }
        container.setLayoutParams(params);
    }
}
