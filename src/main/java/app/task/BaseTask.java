package app.task;

import java.lang.ref.WeakReference;

/**
 * A task reports completion to its queue by key through a weak reference, so it does not keep the
 * queue alive.
 */
public abstract class BaseTask {
    public String key;
    public WeakReference<TaskQueue> queueRef;

    /**
     * Silently does nothing when the task was never queued or the queue has been collected.
     */
    public final void notifyFinished() {
        if (queueRef == null || key == null) {
            return;
        }
        TaskQueue queue = queueRef.get();
        if (queue == null) {
            return;
        }
        queue.onTaskFinished(key);
    }

    /**
     * Runs the task and tells whether it finished before returning.
     */
    public abstract boolean execute();
}
