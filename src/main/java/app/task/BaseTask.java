package app.task;

import java.lang.ref.WeakReference;

/**
 * A task reports completion to its queue by key through a weak reference, so it does not keep the
 * queue alive.
 */
public abstract class BaseTask {
    public String key;
    public WeakReference<TaskQueue> listener;

    /**
     * Silently does nothing when the task was never queued or the queue has been collected.
     */
    public final void notifyFinished() {
        if (listener == null || key == null) {
            return;
        }
        TaskQueue queue = listener.get();
        if (queue == null) {
            return;
        }
        queue.onTaskFinished(key);
    }

    public abstract boolean shouldRemove();
}
