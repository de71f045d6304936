/*
 * AlibabaSDK here never calls onFailure.
 */
package com.alibaba.sdk.android.callback;

/**
 * Stand-in for the Alibaba mobile SDK's init callback (com.alibaba.sdk.android.callback.InitResultCallback).
 */
public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
