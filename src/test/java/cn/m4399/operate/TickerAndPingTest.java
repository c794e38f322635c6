/*
 * Tests the activity ticker and the ping monitor. The ticker tests advance the shadow clock or
 * fake the app's process importance, and record every listener call as text. The ping tests watch
 * the values a PingMonitor reports for the configured host, around a stop and restart, and for bad
 * host strings. Reported values go into a copy-on-write list, so it can be read while observers
 * add to it.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TickerAndPingTest {
    private final List<Object> times = new CopyOnWriteArrayList<>();

    @Test
    public void sdkTickerRunsConditionTask() throws Exception {
        SdkTestSupport.startSdk(new OperateConfig());
        ActivityTicker ticker = SdkManager.getInstance().getTicker();
        List<Long> task = new ArrayList<>();
        List<String> all = new ArrayList<>();
        // With threshold 5, the task unregisters itself on its first tick. After 6 s that tick
        // reports secs 5 and elapsed 6, so the task records only 5. The next tick, at secs 10 and
        // elapsed 11, reaches only the second listener.
        ticker.addTickListener(new ActivityTicker.RelativeConditionTask(5) {
            public void onTick(boolean active, long secs, long elapsed, long interval) {
                task.add(secs);
                if (secs >= threshold) unregister();
            }
        });
        ticker.addTickListener((active, secs, elapsed, interval) -> all.add(secs + " " + elapsed));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertTrue(SdkTestSupport.await(() -> all.size() == 1));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertTrue(SdkTestSupport.await(() -> all.size() == 2));
        assertEquals("[5]", task.toString());
        assertEquals("[5 6, 10 11]", all.toString());
    }

    @Test
    public void statesAndForegroundSeconds() throws Exception {
        Activity game = SdkTestSupport.startSdk(new OperateConfig());
        ActivityManager manager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        List<Object> events = new ArrayList<>();
        // The ticker is built with 2, and the first tick reports secs 2.
        ActivityTicker ticker = new ActivityTicker(2);
        ticker.addStateListener(events::add);
        ticker.addTickListener((active, secs, elapsed, interval) -> {
            events.add(active + " " + secs);
            RunningAppProcessInfo app = new RunningAppProcessInfo(game.getPackageName(), 1, null);
            // Each tick fakes the importance seen by the next tick. While fewer than five events
            // are logged it is 400 (not foreground), and after that it is 100 (foreground). The
            // expected list shows that secs holds at 3 while inactive and moves to 4 once the app
            // becomes active again.
            app.importance = events.size() < 5 ? 400 : 100;
            shadowOf(manager).setProcesses(Collections.singletonList(app));
        });
        ticker.start();
        assertTrue(SdkTestSupport.await(() -> events.size() == 7));
        ticker.stop();
        assertEquals("[APP_DID_FINISH_LAUNCHING, true 2, APP_WILL_RESIGN_ACTIVE, false 3, false 3,"
            + " APP_DID_BECOME_ACTIVE, true 4]", events.toString());
    }

    @Test
    public void pingLocalhostThenStop() throws Exception {
        SdkTestSupport.startSdk(new OperateConfig());
        PingMonitor ping = SdkManager.getInstance().pingObservable();
        ping.addObserver((monitor, time) -> times.add(time));
        assertTrue(SdkTestSupport.await(() -> !times.isEmpty()));
        // The first value from the SDK's own ping must be a time of zero or more.
        assertTrue((Integer) times.get(0) >= 0);
        ping.stopPing();
        // After the stop and restart, RESULT_STOPPED must appear among the reported values. The
        // last stop keeps the ping from running past the test.
        ping.startPing(SdkConfig.getInstance().getPingHost());
        assertTrue(SdkTestSupport.await(() -> times.contains(PingMonitor.RESULT_STOPPED)));
        ping.stopPing();
    }

    @Test
    public void unreachableAndInvalidHosts() throws Exception {
        PingMonitor ping = new PingMonitor();
        ping.addObserver((monitor, time) -> times.add(time));
        // Empty, numeric and option-like hosts must be refused without any observer call. The
        // sleep and the looper idle give a ping that started anyway time to report.
        for (String host : new String[]{"", "0", "-c"}) ping.startPing(host);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(times.isEmpty());
        // A host that cannot resolve must report RESULT_FAILED as its first value.
        ping.startPing("unreachable..invalid");
        assertTrue(SdkTestSupport.await(() -> !times.isEmpty()));
        ping.stopPing();
        assertEquals(PingMonitor.RESULT_FAILED, times.get(0));
    }
}
