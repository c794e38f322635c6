package cn.m4399.operate.coupon;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Callback;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.JsonRequestSender;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Asks the server for the user's coupon status: "code" (200 when there is news), "delay" (the
 * seconds before a coupon can be received) and "new" (a coupon the user center has not shown).
 */
public class CouponManager {
    private int delaySeconds;

    public void fetch(final Callback<HttpResponse> callback) {
        new JsonRequestSender().enqueue(new HttpRequest(HttpMethod.GET, SdkConfig.getInstance().getServerUrl() + "coupon/status.json"),
                HttpResponse.class, new Callback<HttpResponse>() {
                    @Override
                    public void onResult(ApiResult<HttpResponse> result) {
                        if (result.isSuccess()) {
                            JSONObject json = result.getData().getJson();
                            delaySeconds = json.optInt("delay");
                            SdkManager.getInstance().couponState().setNew(json.optBoolean("new"));
                            callback.onResult(result);
                        } else {
                            // The caller reads the code from the answer, so a failure answers its own code
                            callback.onResult(HttpResponse.toResult(result.getCode(),
                                    new JSONObject(Collections.singletonMap("code", result.getCode())), HttpResponse.class));
                        }
                    }
                });
    }

    public int delaySeconds() {
        return delaySeconds;
    }
}
