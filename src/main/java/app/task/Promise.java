/*
 * Holds the single outcome of an asynchronous job: a result, an error or a cancellation. The first
 * of setResult, setError or doCancel to settle it wins, and later calls return false. Listeners
 * wait in four lists that are copied and cleared on settling, then delivered on the main thread
 * through TaskExecutor, the outcome-specific list before the finally list. Blocking get calls wait
 * on lock until a settle call wakes them. A positive timeout makes the promise fail with
 * TimeoutException if it has not settled in time, and mapTo and flatMap chain promises through
 * finally listeners.
 */
package app.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Promise<T> implements Future<T> {
    public T result;
    public Exception error;

    public List<CompletionListener<T>> resultCallbacks = new ArrayList<>();
    public List<CompletionListener<T>> errorCallbacks = new ArrayList<>();
    public List<CompletionListener<T>> cancelCallbacks = new ArrayList<>();
    public List<CompletionListener<T>> finallyCallbacks = new ArrayList<>();

    public final Object lock = new Object();

    /**
     * Written only inside lock but read without it on the fast paths, hence volatile.
     */
    public volatile boolean done = false;
    public volatile boolean cancelled = false;

    /**
     * startTime is stamped when the first listener is registered; timeout is in milliseconds and 0
     * disables it, so timeout has to be set before that first registration to take effect.
     */
    public long startTime = 0;
    public long timeout = 0;

    public final void clearListeners() {
        resultCallbacks.clear();
        errorCallbacks.clear();
        cancelCallbacks.clear();
        finallyCallbacks.clear();
    }

    public final void scheduleTimeout() {
        if (startTime > 0 && timeout > 0) {
            // Example: a timeout of 3000 with 1200 ms already elapsed posts the timeout task to
            // main 1800 ms later; if the time is already used up, it runs at once on the pool.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < timeout) {
                TaskExecutor.getInstance().postToMainDelayed(timeoutTask, timeout - elapsed);
            } else {
                TaskExecutor.getInstance().executeOnPool(timeoutTask);
            }
        }
    }

    public final void notifyListeners(final List<CompletionListener<T>> listeners) {
        // One posted runnable calls the listeners in list order; callers pass snapshot copies, so
        // clearListeners cannot change what gets delivered.
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (CompletionListener<T> listener : listeners) {
                    listener.onComplete(Promise.this);
                }
            }
        });
    }

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the promise has settled, because setError then returns false.
            setError(new TimeoutException("Wait timeout"));
        }
    };

    public final void cancelTimeoutTask() {
        // Only removes a pending post on the main handler; a timeout already handed to the pool is
        // stopped by the isDone check in setError.
        TaskExecutor.getInstance().removeFromMain(timeoutTask);
    }

    @Nullable
    public Exception getError() {
        return error;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return doCancel();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (isDone() && !hasError()) {
            return result;
        }

        // Checked again under lock, so a settle between the fast path and here is not missed
        // before waiting.
        synchronized (lock) {
            if (hasError()) {
                throw new ExecutionException(getError());
            }
            if (isDone()) {
                return result;
            }
            lock.wait();
        }

        if (hasError()) {
            throw new ExecutionException(getError());
        }
        return result;
    }

    @Override
    public T get(long waitTime, @NonNull TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        if (isDone() && !hasError()) {
            return result;
        }

        synchronized (lock) {
            if (hasError()) {
                throw new ExecutionException(getError());
            }
            if (isDone()) {
                return result;
            }
            // A waitTime of 0 converts to wait(0), which has no time bound.
            lock.wait(timeUnit.toMillis(waitTime));
        }

        // done is re-read after waking, so a bound that elapses before settling raises
        // TimeoutException.
        if (!isDone()) {
            throw new TimeoutException("Wait timeout");
        } else if (hasError()) {
            throw new ExecutionException(getError());
        } else {
            return result;
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSuccess() {
        // A null result still counts as success.
        return isDone() && !isCancelled() && !hasError();
    }

    @Override
    public boolean isDone() {
        return done;
    }

    public T getResult() {
        return result;
    }

    public boolean doCancel() {
        // The unlocked check is a cheap early exit; the check repeated under lock decides the race
        // between cancel, error and result.
        if (isDone()) {
            return false;
        }
        cancelTimeoutTask();
        ArrayList<CompletionListener<T>> cancelListeners;
        ArrayList<CompletionListener<T>> finallyListeners;

        synchronized (lock) {
            if (isDone()) {
                return false;
            }

            cancelled = true;
            done = true;
            // Snapshots are taken under lock, so a concurrently added listener either lands in
            // these copies or finds the promise done and is handled by its add method.
            cancelListeners = new ArrayList<>(cancelCallbacks);
            finallyListeners = new ArrayList<>(finallyCallbacks);

            lock.notifyAll();
        }
        clearListeners();

        // Cancel listeners are posted before finally listeners, so on the main thread they run
        // first.
        notifyListeners(cancelListeners);
        notifyListeners(finallyListeners);
        return true;
    }

    public boolean setError(Exception error) {
        // A null error is rejected and returns false without changing the promise.
        if (isDone() || error == null) {
            return false;
        }

        cancelTimeoutTask();
        ArrayList<CompletionListener<T>> errorListeners;
        ArrayList<CompletionListener<T>> finallyListeners;

        synchronized (lock) {
            if (isDone()) {
                return false;
            }

            this.error = error;
            done = true;
            errorListeners = new ArrayList<>(errorCallbacks);
            finallyListeners = new ArrayList<>(finallyCallbacks);

            lock.notifyAll();
        }

        clearListeners();
        notifyListeners(errorListeners);
        notifyListeners(finallyListeners);

        return true;
    }


    public boolean setResult(T result) {
        if (isDone()) {
            return false;
        }

        cancelTimeoutTask();
        ArrayList<CompletionListener<T>> resultListeners;
        ArrayList<CompletionListener<T>> finallyListeners;
        synchronized (lock) {
            if (isDone()) {
                return false;
            }
            this.result = result;
            this.done = true;
            resultListeners = new ArrayList<>(resultCallbacks);
            finallyListeners = new ArrayList<>(finallyCallbacks);

            lock.notifyAll();
        }
        clearListeners();

        notifyListeners(resultListeners);
        notifyListeners(finallyListeners);
        return true;
    }

    public Promise addResultListener(@NonNull CompletionListener<T> callback) {
        // A listener added after a failure or cancellation is dropped and never called; one added
        // after success is still posted.
        if (isDone()) {
            if (!isCancelled() && !hasError()) {
                notifyListeners(Collections.singletonList(callback));
            }
            return this;
        }

        // The first registration of any kind starts the timeout clock.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            scheduleTimeout();
        }

        synchronized (lock) {
            if (!isDone()) {
                resultCallbacks.add(callback);
                return this;
            }
        }

        // Reached when the promise settled between the checks; the listener is delivered only for
        // a successful outcome.
        if (!isCancelled() && !hasError()) {
            notifyListeners(Collections.singletonList(callback));
        }
        return this;
    }

    public Promise addCancelListener(@NonNull CompletionListener<T> callback) {
        // Mirrors addResultListener but fires only on cancellation; after an error or a result the
        // listener is dropped.
        if (isCancelled()) {
            notifyListeners(Collections.singletonList(callback));
            return this;
        }

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            scheduleTimeout();
        }

        synchronized (lock) {
            if (!isDone()) {
                cancelCallbacks.add(callback);
                return this;
            }
        }

        if (isCancelled()) {
            notifyListeners(Collections.singletonList(callback));
        }
        return this;
    }

    public Promise addErrorListener(@NonNull CompletionListener<T> callback) {
        // Fires only on an error; after cancellation or success the listener is dropped.
        if (hasError()) {
            notifyListeners(Collections.singletonList(callback));
            return this;
        }

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            scheduleTimeout();
        }

        synchronized (lock) {
            if (!isDone()) {
                errorCallbacks.add(callback);
                return this;
            }
        }

        if (hasError()) {
            notifyListeners(Collections.singletonList(callback));
        }
        return this;
    }

    public Promise addFinallyListener(@NonNull CompletionListener<T> callback) {
        // Unlike the others, a finally listener is called once, whatever the outcome.
        if (isDone()) {
            notifyListeners(Collections.singletonList(callback));
            return this;
        }

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            scheduleTimeout();
        }

        synchronized (lock) {
            if (!isDone()) {
                finallyCallbacks.add(callback);
                return this;
            }
        }
        notifyListeners(Collections.singletonList(callback));
        return this;

    }

    /**
     * Error and cancellation pass to next unchanged; otherwise next gets the transformer's output,
     * and anything the transformer throws becomes next's error. Because this uses a finally
     * listener, calling mapTo also starts this promise's timeout clock.
     */
    public <O> void mapTo(final Promise<O> next, @NonNull final Transformer<O, T> transformer) {
        addFinallyListener(new CompletionListener<T>() {
            @Override
            public void onComplete(Promise<T> promise) {
                if (promise.hasError()) {
                    next.setError(promise.getError());
                    return;
                } else if (promise.isCancelled()) {
                    next.doCancel();
                    return;
                }

                try {
                    O result = transformer.apply(promise.getResult());
                    next.setResult(result);
                } catch (Exception e) {
                    next.setError(e);
                }
            }
        });
    }

    public <O, N> Promise<N> flatMap(final Promise<O> next, @NonNull final Transformer<Promise<N>, T> transformer) {
        final Promise<N> chained = new Promise<>();
        addFinallyListener(new CompletionListener<T>() {
            @Override
            public void onComplete(Promise<T> promise) {
                if (promise.hasError()) {
                    next.setError(promise.getError());
                    return;
                } else if (promise.isCancelled()) {
                    next.doCancel();
                    return;
                }

                try {
                    // On success, the promise built by transformer is mirrored into chained
                    // through an identity mapTo, so chained settles with that inner promise's
                    // outcome.
                    transformer.apply(promise.getResult()).mapTo(chained, new Transformer<N, N>() {
                        @Override
                        public N apply(N o) {
                            return o;
                        }
                    });
                } catch (Exception e) {
                    next.setError(e);
                }
            }
        });

        return chained;
    }


    public interface CompletionListener<T> {
        void onComplete(Promise<T> promise);
    }

    /**
     * Type order is output first, then input.
     */
    public interface Transformer<R, T> {
        R apply(T input);
    }

}
