/*
 * Sends the crash reporter's own errors to the Android log under one tag.
 */
package com.alibaba.sdk.android.man.crashreporter.logging;

import android.util.Log;

/**
 * The crash reporter's own messages, written to Android's log.
 */
public final class Logger {
    private static final String TAG = "CrashReporter";

    /**
     * Only static methods, so no instances.
     */
    private Logger() {}

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
