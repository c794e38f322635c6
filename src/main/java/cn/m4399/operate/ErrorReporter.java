package cn.m4399.operate;

/**
 * Reports a caught error to the log under a tag.
 */
public class ErrorReporter {
    private String tag = "";
    private Throwable error;

    public ErrorReporter tag(String tag) {
        this.tag = tag;
        return this;
    }

    public ErrorReporter error(Throwable error) {
        this.error = error;
        return this;
    }

    public void report() {
        Logger.error("[%s] %s", tag, android.util.Log.getStackTraceString(error));
    }
}
