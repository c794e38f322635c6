package cn.m4399.operate;

import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹 toast 提示用户
 **/
final class ToastTask implements Runnable {
    // One daemon thread for the hide tasks of all toasts
    private static final Timer TIMER = new Timer(true);

    final BridgeHost owner;
    final StateEnum command;

    ToastTask(BridgeHost owner, StateEnum command) {
        this.owner = owner;
        this.command = command;
    }

    @Override
    public final void run() {
        if (command != null) {
            if ("toast".equals(command.type)) {
                final JSONObject args = command.args;
                final String msg = args.optString("content");
                final int duration = args.optInt("duration");
                // Durations under 2500 give Toast.LENGTH_SHORT; all others give Toast.LENGTH_LONG.
                final int toastDuration =
                    duration < 2500 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
                Toast.makeText(owner.context, msg, toastDuration).show();

                // The delay is the Toast constant, 0 or 1, in milliseconds, not the toast's length
                // on screen.
                TIMER.schedule(new ToastHideTask(owner, command), toastDuration);
            }
        }
        // 回调js：
        if (command != null) {
            try {
                owner.sendResult(command.callbackId, StateEnum.Info.SUCCESS.code);
            } catch (JSONException e) {
            }
        }
    }

}
