/*
 * Sends a GET for announcement.json under the configured server URL and hands the JSON, parsed as
 * RedDotData, to the caller's callback when the request finishes.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.JsonRequestSender;

/**
 * Fetches the current notice: "time", "title", "content" and "url".
 */
public class AnnouncementRequest {

    public void request(Callback<RedDotData> callback) {
        new JsonRequestSender().enqueue(new HttpRequest(HttpMethod.GET, SdkConfig.getInstance().getServerUrl() + "announcement.json"),
                RedDotData.class, callback);
    }
}
