package com.alibaba.sdk.android.man.crashreporter.core;

/**
 * Handed to a collector when it is set up.
 */
public interface CollectorCallback {
}
