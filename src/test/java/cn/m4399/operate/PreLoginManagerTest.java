/*
 * Checks pre-login against the SIM operator reported by the shadow telephony manager, and the
 * validity rules for parsed pre-login answers. ask() runs preLoginAsync, idles the main looper so
 * the callback runs, and returns the latest answer as code, success flag and message.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PreLoginManagerTest {
    private final List<String> answers = new ArrayList<>();
    private final PreLoginManager manager = new PreLoginManager();

    private String ask() {
        manager.preLoginAsync(r -> answers.add(r.getCode() + " " + r.isSuccess() + " " + r.getMessage()));
        shadowOf(Looper.getMainLooper()).idle();
        return answers.remove(answers.size() - 1);
    }

    @Test
    public void preLogin() {
        Activity game = SdkTestSupport.startSdk(new OperateConfig());
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        // With this operator, pre-login answers code 0 with the message "success".
        sim.setSimOperator("46003");
        manager.preLogin((code, message) -> answers.add(code + " " + message));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0 success]", answers.toString());
        assertEquals(0, manager.getStatus().code);
        // Changing the operator after a successful pre-login does not change the answer; ask still
        // reports success until reset.
        sim.setSimOperator("46000");
        assertEquals("0 true ", ask());
        // reset sets the status to NO_ANSWER, and the next idle completes a new attempt with 80200
        // for the new operator.
        manager.reset();
        assertEquals(PreLoginResult.NO_ANSWER, manager.getStatus().code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80200, manager.getStatus().code);
        assertEquals("80200 false Not a China Telecom SIM: 46000", ask());
    }

    @Test
    public void answerValidity() {
        // An answer with result 0, an access code and expiry 60 is valid, while expiry 0 or a
        // missing access code is not; text that is not JSON gives NO_ANSWER.
        assertTrue(PreLoginResult.parse("{result: 0, accessCode: 'a', expiresIn: 60}").isValid());
        assertFalse(PreLoginResult.parse("{result: 0, accessCode: 'a', expiresIn: 0}").isValid());
        assertFalse(PreLoginResult.parse("{result: 0, expiresIn: 60}").isValid());
        assertEquals(PreLoginResult.NO_ANSWER, PreLoginResult.parse("<html>").code);
    }
}
