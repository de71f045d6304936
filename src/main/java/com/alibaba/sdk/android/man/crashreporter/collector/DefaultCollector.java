/*
 * Produces a text block describing the running process at the moment collect is called: a
 * timestamp with zone offset, process and user ids, the calling thread, the active thread count
 * and heap figures.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import android.os.Process;

import com.alibaba.sdk.android.man.crashreporter.global.LogType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process at collection time: time, ids, threads and memory.
 */
final class DefaultCollector implements CollectorGroup.Member {

    @Override
    public LogType getType() {
        return LogType.DEFAULT;
    }

    @Override
    public String collect() {
        Runtime runtime = Runtime.getRuntime();
        // A new formatter on each call avoids sharing SimpleDateFormat between threads; the thread
        // named is whichever one calls collect, and the memory figures come from Runtime in bytes.
        return "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(new Date()) + "\n"
                + "pid: " + Process.myPid() + "\n"
                + "uid: " + Process.myUid() + "\n"
                + "thread: " + Thread.currentThread().getName() + "\n"
                + "active threads: " + Thread.activeCount() + "\n"
                + "memory: max " + runtime.maxMemory() + ", total " + runtime.totalMemory()
                + ", free " + runtime.freeMemory() + "\n";
    }
}
