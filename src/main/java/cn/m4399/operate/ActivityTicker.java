package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 自定义定时器，用于统计当前 Activity 的活动状态和时间。
 */
public class ActivityTicker {
    public enum AppState {
        /**
         * The ticker was started.
         */
        APP_DID_FINISH_LAUNCHING,
        /**
         * The app goes to background.
         */
        APP_WILL_RESIGN_ACTIVE,
        /**
         * The app goes to foreground.
         */
        APP_DID_BECOME_ACTIVE
    }

    private static final int MSG_TICK = 0xff;
    // Listeners
    private final CopyOnWriteArrayList<TickListener> tickListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * True while the app is treated as foregrounded; handleMessage compares each tick result
     * against it.
     */
    private boolean active;
    /**
     * The foreground time that thread remain alive.
     */
    private long accumulatedSecs = 0;
    /**
     * Total time that thread remain alive.
     */
    private final long startTime = SystemClock.elapsedRealtime();
    private final Handler handler =
        new Handler(Looper.getMainLooper(), new ForegroundCallback());
    private final long intervalSecs;
    private boolean started;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> tickFuture;

    /**
     * Create a new {@link ActivityTicker} with a tick interval.
     *
     * @param intervalSecs The duration of tick.
     */
    public ActivityTicker(long intervalSecs) {
        this.intervalSecs = intervalSecs;
    }

    public void start() {
        if (!started) {
            dispatchState(AppState.APP_DID_FINISH_LAUNCHING);
            active = true; // Reset status.

            // The first tick fires at once, then every intervalSecs. The pool's thread only sends
            // messages; all counting runs on the main thread.
            scheduler = Executors.newScheduledThreadPool(1);
            tickFuture = scheduler.scheduleAtFixedRate(
                new TickTask(), 0, intervalSecs, TimeUnit.SECONDS
            );
            // start runs once only; stop cancels the task but leaves started set, so the ticker
            // cannot be restarted.
            started = true;
        }
    }

    private void dispatchTick(boolean active) {
        long totalSecs = (SystemClock.elapsedRealtime() - startTime) / 1000;
        for (TickListener listener : tickListeners) {
            listener.onTick(active, accumulatedSecs, totalSecs, intervalSecs);
        }
    }

    private void dispatchState(AppState state) {
        for (StateListener listener : stateListeners) {
            listener.onState(state);
        }
    }

    public void removeTickListener(TickListener listener) {
        tickListeners.remove(listener);
    }

    public void addTickListener(TickListener listener) {
        tickListeners.add(listener);
    }

    /**
     * Stop the ticker.
     */
    public void stop() {
        if (tickFuture != null) {
            // cancel(true) stops future ticks, and the pool's thread ends with the shutdown
            tickFuture.cancel(true);
            scheduler.shutdown();
        }
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Listener to listen to the tick event.
     */
    public interface TickListener {
        void onTick(boolean active, long accumulatedSecs, long elapsedSecs,
                    long intervalSecs);
    }

    /**
     * Listener to listen to the state of the app.
     */
    public interface StateListener {
        void onState(AppState state);
    }

    private class TickTask implements Runnable {
        @Override
        public void run() {
            // Tell on each tick whether the app is in the foreground.
            handler.obtainMessage(MSG_TICK, ForegroundChecker.isAppForeground()).sendToTarget();
        }
    }

    private class ForegroundCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            boolean isForeground = (boolean) msg.obj;

            // On a state change only half an interval is counted
            if (isForeground != active) {
                // Integer division, so an odd interval loses a second, e.g., 5 / 2 = 2.
                accumulatedSecs += intervalSecs / 2;
                // Handle the changes of state
                dispatchState(
                    isForeground
                        ? AppState.APP_DID_BECOME_ACTIVE
                        : AppState.APP_WILL_RESIGN_ACTIVE
                );
                active = isForeground;
            } else {
                // Background ticks with no state change add nothing.
                if (isForeground) accumulatedSecs += intervalSecs;
            }

            dispatchTick(isForeground);

            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    }

    /**
     * 定义监听的条件标准。
     * <ul>
     * <li>{@link RelativeConditionTask}: 相对任务，用于某个过程的统计，任务会在条件达成之后取消掉。</li>
     * <li>{@link AbsoluteConditionTask}: 绝对任务，用于监听临界事件。</li>
     * </ul>
     */

    /**
     * ActiveTimeTask：带阈值的计时任务。
     */
    public abstract static class ActiveTimeTask implements TickListener {
        protected final long threshold;
        protected long activeSecs;

        public ActiveTimeTask(long threshold) {
            this.threshold = threshold;
        }
    }

    /**
     * RelativeConditionTask：相对任务，用于某个过程的统计，任务会在条件达成之后取消掉。
     */
    public abstract static class RelativeConditionTask implements TickListener {
        protected final long threshold;
        protected long activeSecs;

        /**
         * Make a new condition.
         *
         * @param activeSecs The time that has been running.
         * @param threshold  The threshold to report event.
         */
        public RelativeConditionTask(long threshold, long activeSecs) {
            this.threshold = threshold;
            this.activeSecs = activeSecs;
        }

        public RelativeConditionTask(long threshold) {
            this(threshold, 0);
        }

        /**
         * Remove the task from {@link ActivityTicker} to prevent running.
         */
        protected final void unregister() {
            // Safe to call during a tick, since the CopyOnWriteArrayList iteration keeps its
            // snapshot.
            SdkManager.getInstance().getTicker().removeTickListener(this);
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(
                Locale.CHINA,
                "RelativeConditionTask %d: [threshold: %d, activeSecs = %d]",
                hashCode(), threshold, activeSecs
            );
        }
    }

    public abstract static class AbsoluteConditionTask implements TickListener {
        protected final long threshold;

        public AbsoluteConditionTask(long threshold) {
            this.threshold = threshold;
        }

        protected final void unregister() {
            SdkManager.getInstance().getTicker().removeTickListener(this);
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(
                Locale.CHINA,
                "AbsoluteConditionTask %d: [threshold: %d]",
                hashCode(), threshold
            );
        }
    }
}
