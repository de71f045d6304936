/*
 * Keeps a bounded, timestamped log of activity lifecycle changes for a crash report. The
 * constructor hooks the instance into the application's lifecycle callbacks; started, resumed and
 * stopped events go through record into a queue, and collect returns them as text. Both record and
 * getSummary lock the instance, because callbacks and collection can run on different threads.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.sdk.android.man.crashreporter.core.CollectorCallback;
import com.alibaba.sdk.android.man.crashreporter.global.LogType;
import com.alibaba.sdk.android.man.crashreporter.report.CrashReportSink;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Records the activities started, resumed and stopped since it was created; the summary keeps
 * the last 50 of them.
 */
final class ActivityMonitor implements CollectorGroup.Member, Application.ActivityLifecycleCallbacks {
    /**
     * Capacity of the queue; when it is full the oldest event is dropped.
     */
    private static final int MAX_EVENTS = 50;

    private final ArrayDeque<String> events = new ArrayDeque<>();
    /**
     * SimpleDateFormat keeps mutable state, so it is touched only inside the synchronized record.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    /**
     * The context's application context must be an Application, or the cast throws; registering
     * there covers every activity of the process.
     */
    ActivityMonitor(Context context, CrashReportSink sink, CollectorCallback callback) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * One line for each recorded change, oldest first.
     */
    synchronized String getSummary() {
        StringBuilder summary = new StringBuilder();
        for (String event : events) {
            summary.append(event).append('\n');
        }
        return summary.toString();
    }

    private synchronized void record(String change, Activity activity) {
        // Example: the 51st event drops the first, so the queue never holds more than 50.
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        // Each line reads like "12:03:04.567 resumed " followed by the activity's class name.
        events.addLast(timeFormat.format(new Date()) + " " + change + " " + activity.getClass().getName());
    }

    @Override
    public LogType getType() {
        return LogType.ACTIVITY_MONITOR;
    }

    @Override
    public String collect() {
        return getSummary();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        record("started", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        record("resumed", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        record("stopped", activity);
    }

    /**
     * Created, paused, save-state and destroyed events are not recorded.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
