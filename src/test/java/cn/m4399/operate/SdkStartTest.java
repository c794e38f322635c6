/*
 * Exercises SDK startup. It checks that an account switch answered as the game-center app answers
 * it signs a user in, and that a cancelled switch leaves no user. It also checks that the device
 * id survives a restart, that preference stores keep their values, and that every literal resource
 * name passed to ResUtils in the main sources resolves. Each test starts the SDK on a fresh
 * Robolectric activity through SdkTestSupport.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void arrivedUserIsCurrentWithStableIdAndDevice() throws Exception {
        Activity game = SdkTestSupport.startSdk(new OperateConfig());
        final List<ApiResult<UserInfo>> results = new ArrayList<>();
        // signIn answers the switch with RESULT_OK and extras built from the uid, so the expected
        // nick_42 comes from that answer.
        SdkTestSupport.signIn(game, "42", 0, new Callback<UserInfo>() {
            @Override
            public void onResult(ApiResult<UserInfo> result) {
                results.add(result);
            }
        });
        SdkManager sdk = SdkManager.getInstance();
        assertTrue(results.get(0).isSuccess());
        assertEquals("42", sdk.currentUser().uid);
        assertEquals("nick_42", sdk.currentUser().toUser().getNick());
        assertEquals(game, sdk.getActivity());

        // Starting the SDK a second time must reuse the stored udid rather than make a new one,
        // and the device JSON must carry that same id.
        String udid = sdk.udid();
        SdkTestSupport.startSdk(new OperateConfig());
        assertEquals(udid, SdkManager.getInstance().udid());
        JSONObject device = new JSONObject(SdkManager.getInstance().deviceInfo());
        assertEquals(udid, device.getString("udid"));
        assertEquals(Build.MODEL, device.getString("model"));
    }

    @Test
    public void cancelledSwitchKeepsTheUser() {
        Activity game = SdkTestSupport.startSdk(new OperateConfig());
        final List<ApiResult<UserInfo>> results = new ArrayList<>();
        cn.m4399.operate.account.AccountSwitcher.switchUser(game, 22, new Callback<UserInfo>() {
            @Override
            public void onResult(ApiResult<UserInfo> result) {
                results.add(result);
            }
        });
        // Answering the started switch activity with RESULT_CANCELED must fail the callback and
        // leave the current user's uid empty.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertFalse(results.get(0).isSuccess());
        assertEquals("", SdkManager.getInstance().currentUser().uid);
    }

    @Test
    public void storesKeepValuesAcrossInstances() {
        SdkTestSupport.startSdk(new OperateConfig());
        // Named stores are kept apart: a value written to the ball store is not seen in the other
        // store, which returns the default -1. The static put and get methods work without naming
        // a store.
        assertTrue(PreferenceStore2.of("ball").putFloat("pctX", 0.25f).commit());
        assertEquals(0.25f, PreferenceStore2.of("ball").getFloat("pctX", -1f), 0f);
        assertEquals(-1f, PreferenceStore2.of("other").getFloat("pctX", -1f), 0f);
        PreferenceStore2.putInt("count", 3);
        PreferenceStore2.putString("id", "a");
        assertEquals(3, PreferenceStore2.getInt("count", 0));
        assertEquals("a", PreferenceStore2.getString("id", null));
    }

    @Test
    public void resUtilsFindsEveryResourceTheFilesName() throws Exception {
        SdkTestSupport.startSdk(new OperateConfig());
        // Group 1 captures the ResUtils method and group 2 the resource name. Only calls whose
        // first argument is a string literal are matched.
        Pattern call = Pattern.compile("ResUtils\\.(stringId|string|getString|drawableId|id|layout|anim|style)\\(\\s*\"([^\"]+)\"");
        List<String> missing = new ArrayList<>();
        int found = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    found++;
                    String kind = m.group(1), name = m.group(2);
                    // Each kind maps to its own lookup. string, getString and stringId all fall
                    // through to stringId, so a missing string also shows up as id 0.
                    int id = kind.equals("drawableId") ? ResUtils.drawableId(name) : kind.equals("id") ? ResUtils.id(name)
                        : kind.equals("layout") ? ResUtils.layout(name) : kind.equals("anim") ? ResUtils.anim(name)
                        : kind.equals("style") ? ResUtils.style(name) : ResUtils.stringId(name);
                    if (id == 0) missing.add(kind + " " + name + " in " + file.getFileName());
                }
            }
        }
        // The floor on the match count keeps the test from passing on an empty missing list when
        // the regex finds nothing at all.
        assertTrue(found > 60);
        // Comparing the list's text puts every missing resource into the failure message.
        assertEquals("[]", missing.toString());
        assertNotEquals("", ResUtils.getString("m4399_ope_pop_next"));
    }
}
