package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonModel;

/**
 * An answer that may light a red dot: the latest message, a notice or a user center page.
 */
public class RedDotData extends JsonModel {
}
