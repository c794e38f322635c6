package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.JsonRequestSender;

/**
 * The user center's requests to the SDK's server.
 */
public class UserCenterRequest {

    /**
     * The latest message; its "id" tells whether the user has read it.
     */
    public void requestLatest(Callback<RedDotData> callback) {
        send("usercenter/latest.json", callback);
    }

    /**
     * A user center page by name; its "url" is the page to open.
     */
    public void requestPage(String name, Callback<RedDotData> callback) {
        send("usercenter/page/" + name + ".json", callback);
    }

    private void send(String path, Callback<RedDotData> callback) {
        new JsonRequestSender().enqueue(new HttpRequest(HttpMethod.GET, SdkConfig.getInstance().getServerUrl() + path),
                RedDotData.class, callback);
    }
}
