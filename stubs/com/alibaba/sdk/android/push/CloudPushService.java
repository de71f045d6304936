/*
 * register always calls callback.onSuccess, after committing the id synchronously, and never
 * reports failure.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Alibaba cloud push service (com.alibaba.sdk.android.push.CloudPushService).
 * No push server is reached: register gives this install a device id, made once and kept in the
 * stand-in's own preferences file, and messages arrive as local broadcasts to a
 * {@link MessageReceiver}.
 */
public class CloudPushService {
    private static final String PREFS_NAME = "cloud_push_stub";
    private static final String KEY_DEVICE_ID = "device_id";

    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        deviceId = id;
        callback.onSuccess();
    }

    /**
     * Returns the id that register gave this install, or null before register.
     */
    public String getDeviceId() {
        return deviceId;
    }
}
