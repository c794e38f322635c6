// Stand-in for China Telecom's one-key login SDK, which cannot be had here (see README).
package cn.com.chinatelecom.account.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

import cn.m4399.operate.AppContext;

/**
 * Answers a pre-login on the main thread from the SIM operator that the device reports: a China
 * Telecom SIM gets {"result": 0, "msg", "accessCode", "expiresIn": seconds}, any other
 * {"result": 80200, "msg"}.
 */
public final class CtAuth {
    private static final int RESULT_NOT_TELECOM = 80200;
    private static final int EXPIRES_IN_SECONDS = 3600;

    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void requestPreLogin(Object config, final ResultListener listener) {
        TelephonyManager telephony = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        final String answer = answer(telephony.getSimOperator());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answer);
            }
        });
    }

    private static String answer(String operator) {
        JSONObject json = new JSONObject();
        try {
            if (Arrays.asList("46003", "46005", "46011").contains(operator)) {
                json.put("result", 0).put("msg", "success")
                    .put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                    .put("expiresIn", EXPIRES_IN_SECONDS);
            } else {
                json.put("result", RESULT_NOT_TELECOM).put("msg", "Not a China Telecom SIM: " + operator);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
