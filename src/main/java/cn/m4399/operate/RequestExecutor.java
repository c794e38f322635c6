package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests as {@link HttpRequestTask}s on its own pool; each task executes its request in
 * one blocking exchange.
 */
final class RequestExecutor {
    private final ExecutorService pool;

    RequestExecutor(int threads) {
        pool = Executors.newFixedThreadPool(threads);
    }

    TaskHolder submit(final HttpRequest request) {
        TaskHolder holder = new TaskHolder(new TaskState(request));
        holder.task = new HttpRequestTask(this, new Callable<TaskResult>() {
            @Override
            public TaskResult call() {
                return new TaskResult(request.execute());
            }
        }, holder);
        pool.execute(holder.task);
        return holder;
    }

    /**
     * A task not yet started never runs; one that runs ends marked cancelled and its result is
     * dropped.
     */
    void cancel(TaskHolder holder) {
        holder.getState().requestCancel();
        holder.task.cancel(false);
    }
}
