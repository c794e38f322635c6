package cn.m4399.operate;

/**
 * Tells that a request was cancelled, with the request's id and why.
 */
class RequestCanceledException extends Exception {
    private final String requestId;
    private final String reason;

    RequestCanceledException(String requestId, String reason) {
        super(reason);
        this.requestId = requestId;
        this.reason = reason;
    }

    String getRequestId() {
        return requestId;
    }

    String getReason() {
        return reason;
    }
}
