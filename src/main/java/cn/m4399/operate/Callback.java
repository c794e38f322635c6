/*
 * Single-method callback through which asynchronous operations deliver their ApiResult.
 */
package cn.m4399.operate;

public interface Callback<T> {
    void onResult(ApiResult<T> result);
}
