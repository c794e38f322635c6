/*
 * Drives the JavaScript bridge of the personal settings page under Robolectric and checks how
 * bridge commands are parsed. pageBridge posts raw messages into the interface that the dialog's
 * web view registers. It then reads the resulting toast, the callback script run in the page, and
 * the tid kept in memory and in shared preferences. parseCommands feeds a command string straight
 * to the parser and checks that the held tid is left untouched.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import cn.m4399.operate.extension.person.PersonalSettingDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void pageBridge() throws Exception {
        Activity game = SdkTestSupport.startSdk(new OperateConfig());
        PersonalSettingDialog dialog = new PersonalSettingDialog(game);
        dialog.show();
        WebView page = dialog.findViewById(ResUtils.id("m4399_native_webview"));
        BridgeHost bridge = (BridgeHost) shadowOf(page).getJavascriptInterface("m4399Bridge");
        // 2499 and 2500 sit on either side of the point where the toast switches from short to
        // long, so both branches are hit.
        for (int duration : new int[]{2499, 2500}) {
            bridge.postMessage("{type: 'toast', args: {content: 'hi " + duration + "', duration: " + duration
                + "}, callbackId: 'onToast'}");
            // Idling the main looper runs the posted toast and the callback before they are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("hi " + duration, ShadowToast.getTextOfLatestToast());
            assertEquals(duration < 2500 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
            assertEquals("javascript:window.onToast({\"code\":0});", shadowOf(page).getLastEvaluatedJavascript());
        }
        // The tid command takes effect without any looper idle, since its values are read on the
        // very next lines.
        bridge.postMessage("{name: \"tid('tid', 'T1', 'E1');mc.senior.user.list()\"}");
        assertEquals("T1", TidHolder.getInstance().tid);
        assertEquals("E1", game.getSharedPreferences("m4399_tid", Context.MODE_PRIVATE)
            .getString("cn.m4399.operate_1.0.0_extra", null));
    }

    @Test
    public void parseCommands() throws Exception {
        String tid = TidHolder.getInstance().tid;
        StringBuilder parsed = new StringBuilder();
        // The string mixes quoted arguments, empty trailing arguments, an unknown call x.y, a bare
        // tid with no parentheses, and tid calls with empty or missing values. The expected output
        // shows that empty trailing arguments are dropped, x.y is skipped, a bare name gives null
        // args, and an empty string inside tid's args is kept.
        for (BridgeCommand command : BridgeCommand.parseAll(new JSONObject().put("name",
            "mc.senior.user.list( 'a', \"b\" ,,);x.y(1);tid;tid('tid', '', 'E');tid('tid', 'T2')"))) {
            parsed.append(command.type).append(Arrays.toString(command.args));
        }
        assertEquals("UserList[a, b]TidnullTid[tid, , E]Tid[tid, T2]", parsed.toString());
        // Parsing alone must not apply tid commands.
        assertEquals(tid, TidHolder.getInstance().tid);
    }
}
