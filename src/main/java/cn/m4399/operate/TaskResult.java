package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpResponse;

/**
 * What a request's task gives: the response of its exchange.
 */
final class TaskResult {
    final HttpResponse response;

    TaskResult(HttpResponse response) {
        this.response = response;
    }
}
