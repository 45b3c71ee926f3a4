/*
 * Base for jobs computed on a worker thread and delivered on the main thread. An off-main run
 * stores computeResult(input) in output and reposts itself to main, where the next run calls
 * onResult and notifyFinished.
 */
package app.task;

import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public abstract class BackgroundTask<Param, Result> extends BaseTask implements Runnable {
    @Nullable
    public Param input;
    @Nullable
    public Result output;

    @WorkerThread
    @Nullable
    public abstract Result computeResult(@Nullable Param input);

    @MainThread
    public abstract void onResult(@Nullable Result result);

    @Override
    public final void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.output = computeResult(this.input);
            TaskExecutor.getInstance().postToMain(this);
        } else {
            onResult(this.output);
            notifyFinished();
        }
    }

    @Override
    public boolean execute() {
        // Returning false keeps a queued task counted as running until notifyFinished.
        run();
        return false;
    }
}
