/*
 * Shared, lazily created dispatcher pairing a Handler on the main looper with a thread pool;
 * Promise, BackgroundTask and TaskQueue use it to move work between the main thread and the pool.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import com.common.loud.google.thread.ThreadPoolExecutorUtil;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static TaskExecutor instance;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ThreadPoolExecutor executor;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public TaskExecutor() {
        // Passes coreSize 3, maxSize 10 and 5000 ms as the pool's time argument.
        this(3, 10, 5000);
    }

    public TaskExecutor(int coreSize, int maxSize, int timeoutMillis) {
        // Values below 100 are raised to 100, so 50 becomes 100 ms.
        if (timeoutMillis < 100) {
            timeoutMillis = 100;
        }
        executor = ThreadPoolExecutorUtil.create(coreSize, maxSize, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public synchronized void postToMainDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public synchronized <Param, Result> void executeTask(Param inputParam, BackgroundTask<Param, Result> task) {
        // input is set before submission, so computeResult reads it on the worker thread.
        task.input = inputParam;
        executor.execute(task);

    }

    public synchronized void executeOnPool(Runnable runnable) {
        executor.execute(runnable);
    }

    public synchronized void removeFromMain(Runnable runnable) {
        // Drops every not-yet-run post of this runnable.
        mainHandler.removeCallbacks(runnable);
    }
}
