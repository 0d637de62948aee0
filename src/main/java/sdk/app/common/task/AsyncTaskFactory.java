package sdk.app.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs pre on the calling (main) thread, work off it, and hands the result (null on failure) to the main thread. */
public class AsyncTaskFactory {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Work {
        String run() throws Exception;
    }

    public interface Result {
        void onResult(String data);
    }

    public static UsageListTask create(Runnable pre, Work work, Result result) {
        Handler main = new Handler(Looper.getMainLooper());
        UsageListTask task = new UsageListTask();
        pre.run();
        task.future = EXECUTOR.submit(() -> {
            String data = null;
            try {
                data = work.run();
            } catch (Exception ignored) {
            }
            String out = data;
            main.post(() -> {
                if (!task.cancelled) {
                    result.onResult(out);
                }
            });
        });
        return task;
    }
}
