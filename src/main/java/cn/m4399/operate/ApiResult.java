/*
 * Immutable outcome of an SDK operation: a code, a success flag and a message, with data set only
 * through the four-argument constructor.
 */
package cn.m4399.operate;

/**
 * Outcome of an operation: a code, whether it succeeded, a message and, on success, its data.
 */
public class ApiResult<T> {
    public static final int SUCCESS = 0;

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    /**
     * Success comes from the code here: 0 succeeds and any other code fails, both with an empty
     * message and null data.
     */
    public ApiResult(int code) {
        this(code, code == SUCCESS, "");
    }

    public ApiResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /**
     * Copies code, success and message from a result of any type but drops its data, so a failure
     * can be passed on under another type.
     */
    public ApiResult(ApiResult<?> other) {
        this(other.code, other.success, other.message);
    }

    public ApiResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data is left out of the text.
        return "ApiResult{code=" + code + ", success=" + success + ", message='" + message + "'}";
    }
}
