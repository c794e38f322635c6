/*
 * Measures latency to a host by running the system ping command repeatedly on a worker thread and
 * passing each result to Observable observers. PingTask parses each time= value from the command
 * output and posts it through postWhat as a Message.what code. A main-looper Handler receives the
 * code and notifies observers with it as an Integer, so observers run on the main thread. The
 * negative codes RESULT_FAILED and RESULT_STOPPED mark an unreachable network and the end of a
 * loop. startPing stops the current task before starting a new one.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingMonitor extends Observable {
    static final int RESULT_FAILED = -1;
    static final int RESULT_STOPPED = -2;

    /**
     * Replaced on each startPing, so stopPing always acts on the latest task.
     */
    private PingTask pingTask = new PingTask();

    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            int delay = msg.what;
            //  返回值在RESULT中:
            //    1. RESULT_FAILED = -1: 网络不通
            //    2. RESULT_STOPPED = -2: 停止ping
            //    3. 其他: ping结果中的time值
            setChanged();
            notifyObservers(delay);
        }
    };

    // 是否为有效的host
    private boolean isValidHost(String host) {
        // A value starting with '-' would be read by ping as an option, so it is refused along
        // with empty values and "0".
        return EmptyChecker.isNotEmpty(host) && !"0".equals(host) && !host.startsWith("-");
    }

    private int waitForExitCode(Process process) {
        // Stays -1 for a null process or when waiting throws.
        int exitCode = -1;
        if (process != null)
            try {
                process.waitFor();
                exitCode = process.exitValue();
            } catch (Throwable e) {
            }
        return exitCode;
    }

    void startPing(String host) {
        if (!isValidHost(host)) {
            return;
        }
        // Each start runs its own task, so a loop that was stopped stays stopped
        pingTask.stop();
        pingTask = new PingTask();
        pingTask.setHost(host);
        new Thread(pingTask).start();
    }

    void stopPing() {
        pingTask.stop();
    }

    private void postWhat(int result) {
        handler.sendEmptyMessage(result);
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            } catch (Throwable e) {
            }
    }

    private void destroyQuietly(Process process) {
        if (process != null)
            try {
                process.destroy();
            } catch (Throwable e) {
            }
    }


    private void sleepQuietly(long sleep, TimeUnit unit) {
        try {
            // An interrupt ends the sleep early and is only printed.
            unit.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class PingTask implements Runnable {
        private final static String PING_COMMAND = "ping -c 10 -i 1 -w 10 ";
        private final static String PACKET_LOSS_MARKER = "100% packet loss";
        private final Pattern timePattern = Pattern.compile("time=(\\S+)");
        private String host = null;
        /**
         * volatile because stop is called from a thread other than the one running the loop.
         */
        private volatile boolean stopped = false;

        void setHost(String host) {
            this.host = host;
            stopped = false;
        }

        @Override
        public void run() {
            InputStream in = null;

            // stopped is checked between ping runs and between output lines, so a stop takes
            // effect after the current line or sleep.
            while (!stopped) {
                Process proc = null;
                try {
                    proc = Runtime.getRuntime().exec(buildCommand(this.host));
                    in = proc.getInputStream();
                    parsePingOutput(in);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // 执行失败后结束循环
                    break;
                } finally {
                    closeQuietly(in);
                    destroyQuietly(proc);

                    int result = waitForExitCode(proc);
                    // "2" : Connection failed: network unreachable.
                    if (result == 2) {
                        postWhat(RESULT_FAILED);
                        // An unreachable network waits 3 seconds before the next run; any other
                        // exit waits 1 second.
                        sleepQuietly(3, TimeUnit.SECONDS);
                    } else
                        sleepQuietly(1, TimeUnit.SECONDS);
                }
            }

            // Posted once when the loop ends, whether by stop or by an exception.
            postWhat(RESULT_STOPPED);
        }

        void stop() {
            stopped = true;
        }

        private String[] buildCommand(String host) {
            // Example: the result is [ping, -c, 10, -i, 1, -w, 10, host], so the host stays a
            // single argument and is never split on spaces.
            String[] base = PING_COMMAND.trim().split("\\s+");
            String[] cmd = Arrays.copyOf(base, base.length + 1);
            cmd[base.length] = host;
            return cmd;
        }

        /**
         * Reads until end of output, a stop, or a total-loss line. Example: a line containing
         * time=23.7 posts 23, since the value is parsed as a double and truncated. A token that
         * does not parse as a number throws, which ends the loop in run.
         */
        private void parsePingOutput(InputStream in) throws Exception {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while (!stopped) {
                String line = reader.readLine();
                if (null == line) {
                    return;
                }
                Matcher timeMatcher = timePattern.matcher(line);
                if (timeMatcher.find()) {
                    String time = timeMatcher.group(1);
                    if (null != time) {
                        postWhat(Double.valueOf(time).intValue());
                    }
                } else if (line.contains(PACKET_LOSS_MARKER)) {
                    // Total loss posts a failure and stops reading; run then closes the stream and
                    // destroys the process.
                    postWhat(RESULT_FAILED);
                    break;
                }
            }
        }
    }


}
