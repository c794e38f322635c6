package cn.m4399.operate.recharge.model;

/**
 * Types of recharge.
 */
public final class RechargeType {
    /**
     * No fragment exists for the asked type.
     */
    public static class UnsupportedTypeException extends Exception {
    }
}
