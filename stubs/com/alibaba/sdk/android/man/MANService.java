/*
 * Always returns the same analytics object.
 */
package com.alibaba.sdk.android.man;

/**
 * Stand-in for the Alibaba mobile analytics service (com.alibaba.sdk.android.man.MANService).
 */
public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
