package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import cn.m4399.operate.account.AccountSwitcher;
import cn.m4399.operate.stub.FileServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The host's part in tests: a game activity that starts the SDK, the game-center app's answers,
 * and the server stand-in on a folder of answers.
 */
public final class SdkTestSupport {

    /**
     * Builds a game activity and starts the SDK on it, as a game does.
     */
    public static Activity startSdk(OperateConfig config) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().setConfig(config);
        OperateCenter.getInstance().init(game, null);
        return game;
    }

    /**
     * Serves the folder on the port of the server URL setting; stop it with {@code stop(0)}.
     */
    public static HttpServer serve(File dir) throws IOException {
        return FileServer.start(dir, Uri.parse(SdkConfig.getInstance().getServerUrl()).getPort());
    }

    /**
     * Writes one answer of the server stand-in, at the path under the server URL.
     */
    public static void answer(File dir, String path, String body) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Makes an activity answer the action, as an installed game-center app does.
     */
    public static void install(Activity game, String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.m4399.gamecenter";
        info.activityInfo.name = action;
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * Switches to the user through the SDK's account switch, answered as the game-center app
     * answers it.
     */
    public static void signIn(Activity game, String uid, int vipLevel, Callback<UserInfo> callback) {
        AccountSwitcher.switchUser(game, 22, callback);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK,
            new Intent().putExtra("uid", uid).putExtra("name", "name_" + uid).putExtra("nick", "nick_" + uid)
                .putExtra("accessToken", "token_" + uid).putExtra("vipLevel", vipLevel));
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
