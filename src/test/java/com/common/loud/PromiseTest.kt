/*
 * Checks app.task.Promise on the Robolectric main looper. It covers which completion call wins,
 * when listeners fire, how a timeout fails an open promise, and how mapTo and flatMap pass results
 * or failures on. Listeners are only seen after idle() runs the looper, so each test completes a
 * promise, then idles, then checks what the record helper logged.
 */
package com.common.loud

import app.task.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class PromiseTest : AppTest() {

    /**
     * Registers one listener of each kind, each appending a tag to seen, so a test can compare the
     * exact order of notifications. The error listener reads error!!, so it must only run on a
     * promise that holds an error.
     */
    private fun <T> Promise<T>.record(seen: MutableList<String>) = apply {
        addResultListener { seen += "result ${it.result}" }
        addErrorListener { seen += "error ${it.error!!.message}" }
        addCancelListener { seen += "cancel" }
        addFinallyListener { seen += "finally" }
    }

    @Test
    fun theFirstCompletionWinsAndOnlyItsListenersRun() {
        val seen = mutableListOf<String>()
        val promise = Promise<String>().record(seen)
        assertTrue(promise.setResult("a"))
        assertFalse(promise.setError(Exception("late")))
        assertFalse(promise.doCancel())
        assertFalse(promise.setResult("b"))
        assertTrue(seen.isEmpty())
        // Nothing is logged before this idle, so listeners are expected to be posted to the main
        // looper rather than called inside setResult.
        idle()
        assertEquals(listOf("result a", "finally"), seen)

        // These listeners are added after completion, and only the one matching the outcome, here
        // the result listener, is expected to run.
        promise.addErrorListener { seen += "late error" }
        promise.addResultListener { seen += "late result" }
        idle()
        assertEquals(listOf("result a", "finally", "late result"), seen)
        assertEquals("a", promise.get())
    }

    @Test
    fun errorsAndCancellationReachTheirOwnListeners() {
        val seen = mutableListOf<String>()
        val failed = Promise<String>().record(seen)
        // A null error is expected to be refused and to leave the promise open, so the next
        // setError still completes it.
        assertFalse(failed.setError(null))
        assertFalse(failed.isDone)
        failed.setError(IllegalStateException("x"))
        val cancelled = Promise<String>().record(seen)
        assertTrue(cancelled.cancel(true))
        idle()
        // The expected order is both of failed's entries, then both of cancelled's, matching the
        // order in which the two promises were completed.
        assertEquals(listOf("error x", "finally", "cancel", "finally"), seen)
        assertTrue(cancelled.isCancelled)
        assertFalse(cancelled.isSuccess)
        val error = assertThrows(ExecutionException::class.java) { failed.get() }
        assertEquals("x", error.cause!!.message)
        assertThrows(ExecutionException::class.java) { failed.get(1, TimeUnit.SECONDS) }
    }

    @Test
    fun aTimeoutFailsAPromiseThatIsStillOpen() {
        // The timeout is 1000 and the clock moves 999 and then 1 more, so the promise must still
        // be open just before the limit and fail with TimeoutException exactly at it.
        val promise = Promise<String>().apply { timeout = 1000 }
        promise.addFinallyListener { }
        idle(999)
        assertFalse(promise.isDone)
        idle(1)
        assertTrue(promise.error is TimeoutException)
        // A timed get on a promise nobody completes is expected to throw TimeoutException itself,
        // not wrapped in ExecutionException.
        assertThrows(TimeoutException::class.java) { Promise<String>().get(10, TimeUnit.MILLISECONDS) }
    }

    @Test
    fun mapToAndFlatMapPassOnResultsAndRouteFailuresToNext() {
        val source = Promise<Int>()
        val mapped = Promise<String>()
        source.mapTo(mapped) { "n$it" }
        val broken = Promise<String>()
        // A throwing mapper is expected to fail its target promise with the thrown exception
        // instead of letting it escape.
        source.mapTo(broken) { throw IllegalArgumentException("bad") }
        val next = Promise<String>()
        // The function returns an already completed promise. The promise flatMap returns is
        // expected to carry that inner result, while next stays open.
        val chained = source.flatMap(next) { value -> Promise<String>().also { it.setResult("flat$value") } }
        source.setResult(7)
        idle()
        idle()
        assertEquals("n7", mapped.result)
        assertEquals("bad", broken.error!!.message)
        assertEquals("flat7", chained.result)
        assertFalse(next.isDone)

        val failing = Promise<Int>()
        val failedNext = Promise<String>()
        // On failure the same Exception instance is expected to reach the promise passed as next,
        // while the promise flatMap returned stays open.
        val failedChain = failing.flatMap(failedNext) { Promise<String>() }
        val cause = Exception("gone")
        failing.setError(cause)
        idle()
        assertSame(cause, failedNext.error)
        assertFalse(failedChain.isDone)
    }
}
