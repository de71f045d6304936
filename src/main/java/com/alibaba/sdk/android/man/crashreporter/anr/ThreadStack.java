/*
 * Turns snapshots into a chain of Throwables, so printing the newest one prints every captured
 * thread, each earlier one as a cause.
 */
package com.alibaba.sdk.android.man.crashreporter.anr;

/**
 * A captured thread as a Throwable: the thread's name is the message, its trace is the stack
 * trace, and the previously captured thread is the cause.
 */
final class ThreadStack extends Throwable {
    private static final long serialVersionUID = 1L;

    ThreadStack(ThreadSnapshot snapshot, ThreadStack previous) {
        super(snapshot.name, previous);
        setStackTrace(snapshot.trace);
    }

    /**
     * The trace is the captured thread's, not the capturing one's.
     */
    @Override
    public Throwable fillInStackTrace() {
        // Returning without filling spares walking the capturing thread's stack, which
        // setStackTrace in the constructor replaces anyway.
        return this;
    }
}
