package com.alibaba.sdk.android.man.crashreporter.report;

/**
 * Where crash reports go; handed to a collector when it is set up.
 */
public interface CrashReportSink {
}
