package sdk.app.common.task;

import java.util.concurrent.Future;

/** A running background query; cancel drops its result. */
public class UsageListTask {
    public Future<?> future;
    public volatile boolean cancelled;

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future.cancel(mayInterruptIfRunning);
    }
}
