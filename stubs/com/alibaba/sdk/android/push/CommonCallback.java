package com.alibaba.sdk.android.push;

/**
 * Stand-in for the Alibaba push SDK's result callback (com.alibaba.sdk.android.push.CommonCallback).
 */
public interface CommonCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
