/*
 * Produces a text block about the device: maker, model, brand and device name, supported ABIs, OS
 * release and API level, build fingerprint, screen size and density, and the default locale.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.man.crashreporter.global.LogType;

import java.util.Arrays;
import java.util.Locale;

/**
 * The device and the OS the app runs on.
 */
final class SystemInfoCollector implements CollectorGroup.Member {
    private final Context context;

    SystemInfoCollector(Context context) {
        this.context = context;
    }

    @Override
    public LogType getType() {
        return LogType.SYSTEM_INFO;
    }

    @Override
    public String collect() {
        // Width and height are in pixels for the current orientation, so a device turned sideways
        // reports them swapped.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Build.SUPPORTED_ABIS exists from API 21, which this line needs; the locale is read at
        // collection time, so a locale changed at runtime shows the new one.
        return "device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BRAND + "/" + Build.DEVICE + ")\n"
                + "abis: " + Arrays.toString(Build.SUPPORTED_ABIS) + "\n"
                + "os: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "build: " + Build.FINGERPRINT + "\n"
                + "screen: " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.densityDpi + "dpi\n"
                + "locale: " + Locale.getDefault() + "\n";
    }
}
