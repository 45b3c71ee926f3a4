/*
 * Runs keyed tasks with bounded concurrency. Entries wait in FIFO order, and scheduleNext moves
 * the head into running while fewer than maxConcurrent are active. It dispatches that entry to the
 * main thread, the queue's own executor or the shared TaskExecutor pool, in that priority. A task
 * leaves running right after execute returns true, or later when BaseTask.notifyFinished calls
 * onTaskFinished with its key.
 */
package app.task;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class TaskQueue {
    public HashMap<String, QueueEntry> running;
    public HashMap<String, QueueEntry> pendingByKey;
    public ArrayDeque<QueueEntry> pending;
    public ThreadPoolExecutor executor;
    public TaskExecutor taskExecutor;
    public int maxConcurrent;
    public QueueListener listener;
    public boolean runOnMain;

    public class QueueEntry implements Runnable {
        public BaseTask task;
        public TaskQueue queue;

        @Override
        public void run() {
            QueueListener listener =  queue.listener;
            if (listener != null) {
                listener.onTaskStarted(queue, task);
            }
            // A false return means the task finishes later and must report through notifyFinished;
            // until then it occupies a running slot.
            if (task.execute()) {
                synchronized (queue) {
                    queue.running.remove(task.key);
                }
                listener = queue.listener;
                if (listener != null) {
                    listener.onTaskFinished(queue, task);
                }
            }
            queue.scheduleNext();
        }
    }

    public interface QueueListener {
        void onTaskStarted(TaskQueue queue, BaseTask task);

        void onTaskFinished(TaskQueue queue, BaseTask task);
    }

    public final void scheduleNext() {
        QueueEntry entry;
        synchronized (this) {
            // Each call starts at most one entry, refilling one slot per finished task.
            if (pending.size() == 0 || running.size() >= maxConcurrent) {
                return;
            }
            entry = pending.pollFirst();
            pendingByKey.remove(entry.task.key);
            running.put(entry.task.key, entry);
        }
        if (runOnMain) {
            TaskExecutor.getInstance().postToMain(entry);
        } else if (executor != null) {
            executor.execute(entry);
        } else if (taskExecutor != null) {
            taskExecutor.executeOnPool(entry);
        }
    }

    public void onTaskFinished(@NonNull String key) {
        QueueEntry entry;
        synchronized (this) {
            entry = running.get(key);
            running.remove(key);
        }
        // entry is null for a key no longer running, such as a repeated finish; the listener is
        // then skipped, but scheduling still runs.
        if (listener != null && entry != null) {
            listener.onTaskFinished(this, entry.task);
        }
        scheduleNext();
    }
}
