package cn.m4399.operate;

/**
 * The tid and its extra that the page sent last.
 */
public final class TidHolder {
    private static final TidHolder INSTANCE = new TidHolder();

    public String tid;
    public String tidExtra;

    public static TidHolder getInstance() {
        return INSTANCE;
    }
}
