package cn.m4399.operate;

import java.util.TimerTask;

/**
 * Runs when the toast of a page's state is done.
 */
final class ToastHideTask extends TimerTask {
    private final StateEnum state;

    ToastHideTask(BridgeHost owner, StateEnum state) {
        this.state = state;
    }

    @Override
    public void run() {
        Logger.verbose("Toast done: %s", state.callbackId);
    }
}
