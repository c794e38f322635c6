/*
 * Requests settings.json from the SDK server as a JSON model. On success it copies the known keys
 * into the current manager's online config, then calls the caller back. The callback runs on
 * failure too.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.support.network.JsonRequestSender;

import org.json.JSONObject;

/**
 * Fetches the online settings into {@link SdkManager#onlineConfig()}; a field the answer lacks
 * keeps its value.
 */
public class SettingsRequest {

    public void request(final Callback<Void> callback) {
        new JsonRequestSender().enqueue(new HttpRequest(HttpMethod.GET, SdkConfig.getInstance().getServerUrl() + "settings.json"),
                JsonModel.class, new Callback<JsonModel>() {
                    @Override
                    public void onResult(ApiResult<JsonModel> result) {
                        if (result.isSuccess()) {
                            JSONObject json = result.getData().getJson();
                            // Looked up when the answer arrives, so if init replaced the manager
                            // in the meantime, the new manager gets the values.
                            SdkManager.OnlineConfig config = SdkManager.getInstance().onlineConfig();
                            // Each field falls back to its current value when the key is absent,
                            // so a partial answer leaves the other fields as init set them.
                            config.pingFluentMax = json.optInt("pingFluentMax", config.pingFluentMax);
                            config.pingNormalMax = json.optInt("pingNormalMax", config.pingNormalMax);
                            config.customerServiceUrl = json.optString("customerServiceUrl", config.customerServiceUrl);
                            config.gameUnion = json.optString("gameUnion", config.gameUnion);
                            config.couponConfig = json.optString("couponConfig", config.couponConfig);
                        }
                        callback.onResult(new ApiResult<Void>(result));
                    }
                });
    }
}
