package cn.m4399.operate.support.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Volley's queue for the SDK's requests, started when the first request is queued, and the retry
 * policy they share.
 */
final class RequestQueueHolder {
    static final int TIMEOUT_MS = 15 * 1000;

    static final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    static {
        queue.start();
    }

    /**
     * No retry and no backoff, so the shared policy's timeout never grows.
     */
    static final RetryPolicy retryPolicy = new DefaultRetryPolicy(TIMEOUT_MS, 0, 0f);
}
