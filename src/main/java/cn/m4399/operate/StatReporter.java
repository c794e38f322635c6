package cn.m4399.operate;

/**
 * Records a statistics event by its id.
 */
public class StatReporter {

    public static void report(int event) {
        Logger.info("Stat event: %d", event);
    }
}
