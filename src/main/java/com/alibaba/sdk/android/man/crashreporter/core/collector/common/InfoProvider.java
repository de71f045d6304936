/*
 * Declares a source of key/value pairs that InfoRegistry merges into a report's information.
 */
package com.alibaba.sdk.android.man.crashreporter.core.collector.common;

import java.util.Map;

/**
 * Supplies key/value information for a crash report, read each time the report is collected.
 */
public interface InfoProvider {
    Map<String, String> getInfo();
}
