/*
 * Wraps CtAuth pre-login requests and caches the latest parsed result in state, which each SDK
 * callback overwrites. reset drops the cached result and starts a fresh request without notifying
 * anyone. preLogin always asks the SDK and forwards the raw code and message. preLoginAsync reuses
 * a still-valid cached result and otherwise requests and reports validity. getStatus reads
 * whatever state holds at that moment.
 */
package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;

class PreLoginManager {
    private PreLoginResult state = new PreLoginResult();

    /**
     * state is replaced at once, so isPreLoginReady reports false until the new request's callback
     * arrives.
     */
    void reset() {
        this.state = new PreLoginResult();
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                state = PreLoginResult.parse(s);
                Logger.info("====== 3.4: reset Ct SDK pre-login status: %s",
                        state.isValid());
                Logger.trace("====== 3.4: reset Ct SDK pre-login status: %s", state);
            }
        });
    }

    private boolean isPreLoginReady() {
        return state.isValid();
    }

    void preLogin(final OnResultListener listener) {
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String s) {
                state = PreLoginResult.parse(s);
                Logger.info("====== 1.2 Pre-Login Ct SDK: %s", isPreLoginReady());
                Logger.trace("****** 1.2 Pre-Login Ct SDK: %s", s);
                listener.onResult(state.code, state.getMessage());
            }
        });
    }

    void preLoginAsync(final Callback<PreLoginResult> callback) {
        if (isPreLoginReady()) {
            Logger.debug("====== 2.1.0 Ct SDK use current preLogin state");
            // The cached path answers synchronously with a plain success, without the SDK's code
            // or message.
            callback.onResult(new ApiResult<>(ApiResult.SUCCESS));
        } else {
            CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
                @Override
                public void onResult(String s) {
                    state = PreLoginResult.parse(s);
                    Logger.info("====== 2.1.1 Ct SDK preLogin: %s", isPreLoginReady());
                    Logger.trace("****** 2.1.1 Ct SDK preLogin: %s", s);
                    callback.onResult(new ApiResult<>(state.code, isPreLoginReady(), state.getMessage()));
                }
            });
        }
    }

    /**
     * Built from the current state, so before any callback it reflects a freshly constructed
     * PreLoginResult.
     */
    public PreLoginStatus getStatus() {
        return new PreLoginStatus(state.code, state.detail, "");
    }
}
