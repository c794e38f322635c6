package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpRequest;

/**
 * The state of one request's task: its request, whether a cancel was asked for, and whether the
 * task ended cancelled.
 */
final class TaskState {
    private final HttpRequest request;
    private volatile boolean cancelRequested;
    private volatile boolean cancelled;

    TaskState(HttpRequest request) {
        this.request = request;
    }

    HttpRequest getRequest() {
        return request;
    }

    boolean isCancelRequested() {
        return cancelRequested;
    }

    void requestCancel() {
        cancelRequested = true;
    }

    void markCancelled() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
