/*
 * Captures thread stack traces for an application-not-responding report, either as an Error or as
 * a plain thread-to-trace map. The Error factories snapshot the main thread, optionally plus
 * threads chosen by name prefix. They link each snapshot into a ThreadStack chain passed as the
 * cause, and keep the map for getThreadStacks. The map-returning methods skip the Error and return
 * null when no trace is available.
 */
package com.alibaba.sdk.android.man.crashreporter.anr;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Carries the stack traces of the captured threads.
 * <p/>
 * In contrast with other {@link Error}, <b>the stack trace of this doesn't mean
 * anything</b>. Use {@link #getThreadStacks()} for getting useful information.
 */
public class AnrException extends Error {
    private static final long serialVersionUID = 1L;
    private final Map<Thread, StackTraceElement[]> threadStacks;

    private AnrException(ThreadStack s, Map<Thread, StackTraceElement[]> threadStacks) {
        super("Application Not Responding", s);
        this.threadStacks = threadStacks;
    }

    public Map<Thread, StackTraceElement[]> getThreadStacks() {
        return this.threadStacks;
    }

    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[]{});
        return this;
    }

    /**
     * Captures the main thread and the threads whose name start with certain string.
     */
    public static AnrException captureThreadsByName(final String startsWith, final boolean shouldHaveStackTrace) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        // Entries are ordered by ThreadComparator, seeded with the main thread, and that order
        // decides how the chain below is nested.
        final Map<Thread, StackTraceElement[]> capturedThreads = new TreeMap<Thread, StackTraceElement[]>(
                new ThreadComparator(mainThread));
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // Precedence groups this as main thread OR (name has the prefix AND
            // (shouldHaveStackTrace OR non-empty trace)), so the main thread is kept whatever its
            // trace, and prefixed threads with empty traces are kept only when
            // shouldHaveStackTrace is true.
            if (entry.getKey() == mainThread
                    || entry.getKey().getName().startsWith(startsWith)
                    && (shouldHaveStackTrace || entry.getValue().length > 0)) {
                capturedThreads.put(entry.getKey(), entry.getValue());
            }
        }

        ThreadStack chain = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : capturedThreads.entrySet()) {
            // Each snapshot wraps the chain built so far, so after the loop the chain starts at
            // the last map entry and the first entry is innermost.
            chain = new ThreadStack(Objects.requireNonNull(new ThreadSnapshot(
                    entry.getKey().getName(), entry.getValue())), chain);
        }
        return new AnrException(chain, capturedThreads);
    }

    /**
     * Captures the main thread only.
     */
    public static AnrException captureMainThread() {

        final Thread mainThread = Looper.getMainLooper().getThread();
        final StackTraceElement[] trace = mainThread.getStackTrace();
        final Map<Thread, StackTraceElement[]> capturedThreads = new HashMap<Thread, StackTraceElement[]>(
                1);
        capturedThreads.put(mainThread, trace);
        final ThreadStack chain = new ThreadStack(Objects.requireNonNull(
                new ThreadSnapshot(mainThread.getName(), trace)), null);
        return new AnrException(chain, capturedThreads);
    }

    /**
     * Captures the current thread
     */
    public static Map<Thread, StackTraceElement[]> captureCurrentThreadStacks() {

        final Thread currentThread = Thread.currentThread();

        // Returns null instead of an empty map when the thread or its trace is null, so callers
        // must check for null.
        if (null != currentThread) {
            final Map<Thread, StackTraceElement[]> capturedThreads = new HashMap<Thread, StackTraceElement[]>(
                    1);

            final StackTraceElement[] trace = currentThread.getStackTrace();
            if (null != trace) {
                capturedThreads.put(currentThread, trace);
                return capturedThreads;
            }
        }
        return null;
    }

    /**
     * Captures the main thread only.
     */
    public static Map<Thread, StackTraceElement[]> captureMainThreadStacks() {

        final Thread mainThread = Looper.getMainLooper().getThread();

        // Same null contract as captureCurrentThreadStacks, but reads the thread owned by the main
        // Looper rather than the calling one.
        if (null != mainThread) {
            final Map<Thread, StackTraceElement[]> capturedThreads = new HashMap<Thread, StackTraceElement[]>(
                    1);

            final StackTraceElement[] trace = mainThread.getStackTrace();
            if (null != trace) {
                capturedThreads.put(mainThread, trace);
                return capturedThreads;
            }
        }
        return null;

    }
}
