/*
 * One CloudPushService is shared by every getService caller, so the id set by register is seen by
 * all of them.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Alibaba mobile SDK's entry point (com.alibaba.sdk.android.AlibabaSDK): the
 * start is asynchronous and always succeeds, and the only service it offers is the push
 * stand-in {@link CloudPushService}.
 */
public final class AlibabaSDK {
    private static final CloudPushService pushService = new CloudPushService();

    private AlibabaSDK() {}

    /**
     * Reports success later, on the main thread.
     */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Returns the service of the given type, or null for a service the stand-in does not offer.
     */
    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(pushService) : null;
    }
}
