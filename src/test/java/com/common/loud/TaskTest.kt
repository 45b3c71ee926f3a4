/*
 * Checks that TaskExecutor runs a task's computeResult off the main thread and its onResult on it.
 * It also checks that a TaskQueue with maxConcurrent 1 runs queued tasks strictly one after
 * another. Doubler records each step and the thread it ran on into the shared log, which the tests
 * compare in full. waitUntil gives the background thread real time while running the main looper.
 */
package com.common.loud

import android.os.Looper
import app.task.BackgroundTask
import app.task.BaseTask
import app.task.TaskExecutor
import app.task.TaskQueue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference
import java.util.ArrayDeque

@RunWith(RobolectricTestRunner::class)
class TaskTest : AppTest() {
    private val log = mutableListOf<String>()

    private fun onMain() = Looper.myLooper() == Looper.getMainLooper()

    private inner class Doubler(val name: String) : BackgroundTask<Int, Int>() {
        override fun computeResult(input: Int?): Int {
            log += "compute $name main=${onMain()}"
            // input!! fails on a null input. Every task here gets a number, and the result is
            // twice it, so 21 gives 42.
            return input!! * 2
        }

        override fun onResult(result: Int?) {
            log += "result $name $result main=${onMain()}"
        }
    }

    @Test
    fun theExecutorComputesOffTheMainThreadAndDeliversOnIt() {
        TaskExecutor.getInstance().executeTask(21, Doubler("a"))
        waitUntil { log.size == 2 }
        assertEquals(listOf("compute a main=false", "result a 42 main=true"), log)
    }

    @Test
    fun aQueueRunsOneTaskAtATimeAndStartsTheNextWhenOneFinishes() {
        // The queue's maps, deque, limit, executor and listener are all assigned by hand before
        // anything is scheduled.
        val queue = TaskQueue().apply {
            running = HashMap()
            pendingByKey = HashMap()
            pending = ArrayDeque()
            maxConcurrent = 1
            taskExecutor = TaskExecutor.getInstance()
            listener = object : TaskQueue.QueueListener {
                override fun onTaskStarted(queue: TaskQueue, task: BaseTask) { log += "started ${task.key}" }
                override fun onTaskFinished(queue: TaskQueue, task: BaseTask) { log += "finished ${task.key}" }
            }
        }
        // Each task carries its key, its input and a weak reference back to the queue. Its entry
        // goes both onto the pending deque, in the order a then b, and into pendingByKey.
        listOf("a" to 1, "b" to 2).forEach { (key, input) ->
            val task = Doubler(key).also { it.key = key; it.input = input; it.queueRef = WeakReference(queue) }
            val entry = queue.QueueEntry().also { it.task = task; it.queue = queue }
            queue.pending.add(entry)
            queue.pendingByKey[key] = entry
        }
        // A single scheduleNext call is made, so the queue itself is expected to start b, and only
        // after a has finished.
        queue.scheduleNext()
        waitUntil { log.size == 8 }
        assertEquals(
            listOf(
                "started a", "compute a main=false", "result a 2 main=true", "finished a",
                "started b", "compute b main=false", "result b 4 main=true", "finished b"
            ), log
        )
        // No task is left in running once both have finished.
        assertEquals(0, queue.running.size)
    }
}
