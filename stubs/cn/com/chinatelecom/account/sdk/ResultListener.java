// Stand-in for China Telecom's one-key login SDK, which cannot be had here (see README).
package cn.com.chinatelecom.account.sdk;

/**
 * Receives the SDK's JSON answer.
 */
public interface ResultListener {
    void onResult(String answer);
}
