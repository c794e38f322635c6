package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import cn.m4399.operate.account.AccountSwitcher;
import cn.m4399.operate.stub.FileServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The short example: a game starts the SDK, a user arrives through the account switch, and the
 * example prints the ball and the tips that the SDK put on the game's window. It plays the host:
 * the game's activity, the game-center app's answer, and the server stand-in on example/data.
 * Run it with: mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * A plain game: it sets the SDK's config and starts the SDK.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            OperateCenter.getInstance().setConfig(new OperateConfig()
                .setGameKey("example-game-key")
                .setPopWinPosition(OperateConfig.PopWinPosition.POS_RIGHT));
            OperateCenter.getInstance().init(this, new OperateCenter.OnInitGlobalListener() {
                @Override
                public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
                    System.out.println("Game: switched to " + user);
                }
            });
        }
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        installGameCenter(game);
        int port = Uri.parse(SdkConfig.getInstance().getServerUrl()).getPort();
        HttpServer server = FileServer.start(new File("example/data"), port);
        try {

            AccountSwitcher.switchUser(game, 22, new Callback<UserInfo>() {
                @Override
                public void onResult(ApiResult<UserInfo> result) {
                    System.out.println("Account switch: " + (result.isSuccess() ? "user " + result.getData().uid : result));
                }
            });
            Intent asked = shadowOf(game).getNextStartedActivity();
            shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("uid", "10086").putExtra("name", "player_one").putExtra("nick", "Player One")
                .putExtra("accessToken", "token-10086").putExtra("state", "online"));

            // The SDK's requests answer on the main thread: let it run for a while
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            printWindows(game);
        } finally {
            server.stop(0);
        }
    }

    /**
     * The game-center app answers the account switch on this device.
     */
    private static void installGameCenter(Activity game) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.m4399.gamecenter";
        info.activityInfo.name = "SwitchUserActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
            new Intent("com.m4399.gamecenter.action.SWITCH_USER"), info);
    }

    private static void printWindows(Activity game) {
        System.out.println("Screen: " + game.getWindowManager().getDefaultDisplay().getWidth() + "x"
            + game.getWindowManager().getDefaultDisplay().getHeight());
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (view instanceof FloatWindowView) {
                System.out.println("Ball: " + view.getWidth() + "x" + view.getHeight() + " at ("
                    + params.x + ", " + params.y + ") on the game's window");
            } else if (view instanceof PopupTip) {
                PopupTip tip = (PopupTip) view;
                System.out.println("Tip at (" + params.x + ", " + params.y + "), "
                    + (tip.getHintCount() + 1) + " message(s) waiting:");
                while (tip.textItem != null) {
                    PopupTip.TextItem item = tip.textItem;
                    System.out.println("  - " + (item.title == null ? "" : "[" + item.title + "] ")
                        + String.join("", item.lines));
                    tip.onNextClicked(true);
                }
            }
        }
    }
}
