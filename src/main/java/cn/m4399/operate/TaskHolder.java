package cn.m4399.operate;

/**
 * Holds a submitted request's state and its task, which gives the {@link TaskResult}.
 */
final class TaskHolder {
    private final TaskState state;
    HttpRequestTask task;

    TaskHolder(TaskState state) {
        this.state = state;
    }

    TaskState getState() {
        return state;
    }
}
