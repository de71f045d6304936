/*
 * Holds one thread's name and stack trace as read at capture, for building a ThreadStack later.
 */
package com.alibaba.sdk.android.man.crashreporter.anr;

/**
 * One captured thread: its name and its stack trace at capture time.
 */
final class ThreadSnapshot {
    final String name;
    final StackTraceElement[] trace;

    ThreadSnapshot(String name, StackTraceElement[] trace) {
        this.name = name;
        this.trace = trace;
    }
}
