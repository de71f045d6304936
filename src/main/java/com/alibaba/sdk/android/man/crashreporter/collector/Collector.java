/*
 * Declares the contract of a crash report's side data: after init, a collector answers with log
 * texts by type, key/value information and a summary of recent activity changes.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import android.content.Context;

import com.alibaba.sdk.android.man.crashreporter.ReporterConfigure;
import com.alibaba.sdk.android.man.crashreporter.core.CollectorCallback;
import com.alibaba.sdk.android.man.crashreporter.global.LogType;
import com.alibaba.sdk.android.man.crashreporter.report.CrashReportSink;

import java.util.Map;

/**
 * Gathers what a crash report carries besides the crash itself.
 */
public interface Collector {
    /**
     * Precondition for the getters; the configure switches decide which optional texts are
     * gathered.
     */
    void init(ReporterConfigure configure, Context context, CrashReportSink sink, CollectorCallback callback);

    /** The collected texts by type. */
    Map<LogType, String> getLogs();

    /** The registered key/value information. */
    Map<String, String> getInfo();

    /** The recent activity changes. */
    String getMonitorSummary();
}
