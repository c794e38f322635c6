/*
 * FutureTask for one HTTP request whose done hook brings the future's outcome into the TaskState
 * held by the TaskHolder. When the state has a request, a cancelled future or a requested cancel
 * marks the state cancelled. Throwables other than the caught checked and cancellation cases are
 * rethrown wrapped in a RuntimeException.
 */
package cn.m4399.operate;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Task for one request.
 */
final class HttpRequestTask extends FutureTask<TaskResult> {
    final RequestExecutor pool;
    final TaskHolder requestHolder;

    HttpRequestTask(
            RequestExecutor pool, Callable callable, TaskHolder requestHolder) {
        super(callable);

        this.pool = pool;
        this.requestHolder = requestHolder;
    }

    @Override
    protected final void done() {
        // FutureTask calls done only after the task completes, fails or is cancelled, so get here
        // returns without waiting.
        TaskState state = this.requestHolder.getState();

        // Without a request there is no state to update, so only the base hook runs.
        if (state.getRequest() == null) {
            super.done();
            return;
        }

        try {
            get();
            if (isCancelled() || state.isCancelRequested()) {
                state.markCancelled();
                if (!isCancelled() || !isDone())
                    cancel(false);
            }
        } catch (InterruptedException e) {
            new StringBuilder().append(e);
        } catch (ExecutionException e) {
            Throwable throwable = e.getCause();
            if (throwable != null && throwable instanceof RequestCanceledException) {
                RequestCanceledException requestCanceledException = (RequestCanceledException) throwable;
                requestCanceledException.getRequestId();
                requestCanceledException.getReason();
            } else {
                new StringBuilder().append(e);
            }
        } catch (CancellationException e) {
            state.markCancelled();
        } catch (Throwable t) {
            throw new RuntimeException("An error occured while executing http request", t);
        }
    }
}
