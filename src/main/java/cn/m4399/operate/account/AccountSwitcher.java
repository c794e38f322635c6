package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Callback;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;

/**
 * Asks the game-center app for a user and makes its answer the SDK's current user. A fragment
 * without a view is added to the game's activity to receive that app's result.
 */
public class AccountSwitcher extends Fragment {
    private static final String ACTION_SWITCH_USER = "com.m4399.gamecenter.action.SWITCH_USER";

    private Callback<UserInfo> callback;

    /**
     * Runs on the main thread, so a page's interface may call it.
     */
    public static void switchUser(final Activity activity, final int requestCode, final Callback<UserInfo> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountSwitcher switcher = new AccountSwitcher();
                switcher.callback = callback;
                activity.getFragmentManager().beginTransaction().add(switcher, ACTION_SWITCH_USER).commit();
                activity.getFragmentManager().executePendingTransactions();
                switcher.startActivityForResult(new Intent(ACTION_SWITCH_USER), requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("uid") == null) {
            callback.onResult(new ApiResult<UserInfo>(resultCode, false, ""));
            return;
        }
        UserInfo user = new UserInfo();
        user.uid = data.getStringExtra("uid");
        user.accessToken = data.getStringExtra("accessToken");
        user.state = data.getStringExtra("state");
        user.avatar = data.getStringExtra("avatar");
        user.nick = data.getStringExtra("nick");
        user.name = data.getStringExtra("name");
        user.vipLevel = data.getIntExtra("vipLevel", 0);
        SdkManager.getInstance().setUser(user);
        callback.onResult(new ApiResult<>(ApiResult.SUCCESS, true, "", user));
    }
}
