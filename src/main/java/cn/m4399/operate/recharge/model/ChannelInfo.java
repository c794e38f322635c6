/*
 * Wraps a channel's name in a nested Details object, set once at construction and read as
 * details.name.
 */
package cn.m4399.operate.recharge.model;

/**
 * A recharge channel.
 */
public class ChannelInfo {
    public final Details details;

    public ChannelInfo(String name) {
        this.details = new Details(name);
    }

    public static class Details {
        public final String name;

        Details(String name) {
            this.name = name;
        }
    }
}
