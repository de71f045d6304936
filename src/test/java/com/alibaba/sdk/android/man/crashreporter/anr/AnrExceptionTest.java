/*
 * Checks AnrException's capture methods under Robolectric. Threads parked on a shared latch give
 * stable stacks to capture. The tests read back two things: the map from thread to stack, and the
 * chain of causes, with one cause per captured thread. The first test releases the latch in a
 * finally block, so its threads can end even if an assertion fails.
 */
package com.alibaba.sdk.android.man.crashreporter.anr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnrExceptionTest {

    /**
     * Starts a named thread that blocks on the latch until it is released, and returns only once
     * that thread is waiting.
     */
    private static Thread parked(String name, final CountDownLatch release) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        }, name);
        thread.start();
        // Only a thread that has started running has a stack trace to capture.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.yield();
        }
        return thread;
    }

    /**
     * Walks the cause chain from the outermost cause inward and lists each message; the tests
     * expect every message to be a thread name.
     */
    private static List<String> causeNames(Throwable error) {
        List<String> names = new ArrayList<>();
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
            names.add(cause.getMessage());
        }
        return names;
    }

    @Test
    public void capturesTheMainThreadAndTheNamedOnesInOrder() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        CountDownLatch release = new CountDownLatch(1);
        Thread b = parked("anr-test-b", release);
        Thread a = parked("anr-test-a", release);
        Thread other = parked("other", release);
        try {
            AnrException anr = AnrException.captureThreadsByName("anr-test-", false);

            // The main thread comes first, then a before b, although b started first; other lacks
            // the prefix and is left out.
            assertEquals(Arrays.asList(main, a, b), new ArrayList<>(anr.getThreadStacks().keySet()));
            // The last thread in order is the outermost cause, the main thread the innermost.
            assertEquals(Arrays.asList("anr-test-b", "anr-test-a", main.getName()), causeNames(anr));
            // The outermost cause carries b's captured stack as its own stack trace.
            assertArrayEquals(anr.getThreadStacks().get(b), anr.getCause().getStackTrace());
            // The exception itself holds no frames; the stacks live only in its causes.
            assertEquals(0, anr.getStackTrace().length);
        } finally {
            release.countDown();
            other.join();
        }
    }

    @Test
    public void capturesTheMainThreadAloneAndEachThreadMap() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        AnrException anr = AnrException.captureMainThread();
        assertEquals(Collections.singleton(main), anr.getThreadStacks().keySet());
        assertEquals(Collections.singletonList(main.getName()), causeNames(anr));

        // The map helpers return the same thread keys without building an exception.
        assertEquals(Collections.singleton(main), AnrException.captureMainThreadStacks().keySet());
        final AtomicReference<Map<Thread, StackTraceElement[]>> current = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker, so the map should hold only the worker thread.
                current.set(AnrException.captureCurrentThreadStacks());
            }
        });
        worker.start();
        worker.join();
        assertEquals(Collections.singleton(worker), current.get().keySet());
        // With one thread captured, the chain is a single cause deep.
        assertNull(anr.getCause().getCause());
    }
}
