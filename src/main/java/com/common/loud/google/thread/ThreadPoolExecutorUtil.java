/*
 * Builds a thread pool on an unbounded LinkedBlockingQueue, so extra tasks wait in the queue once
 * the core threads are busy and the pool never grows past coreSize.
 */
package com.common.loud.google.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExecutorUtil {

    public static ThreadPoolExecutor create(int coreSize, int maxSize, long keepAlive, TimeUnit unit) {
        return new ThreadPoolExecutor(coreSize, maxSize, keepAlive, unit, new LinkedBlockingQueue<Runnable>());
    }
}
