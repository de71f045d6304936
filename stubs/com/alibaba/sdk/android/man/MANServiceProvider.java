/*
 * Every caller gets one shared service.
 */
package com.alibaba.sdk.android.man;

/**
 * Stand-in for the Alibaba mobile analytics entry point (com.alibaba.sdk.android.man.MANServiceProvider):
 * the analytics service it gives records nothing.
 */
public final class MANServiceProvider {
    private static final MANService service = new MANService();

    private MANServiceProvider() {}

    public static MANService getService() {
        return service;
    }
}
