package cn.m4399.operate;

/**
 * Names in the order database.
 */
public final class DbSchema {
    public static final String tableName = "m4399_orders";
}
