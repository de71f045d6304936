/*
 * Stand-in for the outside crash library (com.library.crash), which no registry serves: the
 * default uncaught-exception handler tells a CrashCallback of the crash and the activity in
 * front, then hands the exception on to the handler that was the default before it.
 */
package com.library.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class CrashHandler implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {
    private final CrashCallback callback;
    private final Thread.UncaughtExceptionHandler previous;
    private Activity front;

    private CrashHandler(CrashCallback callback, Thread.UncaughtExceptionHandler previous) {
        this.callback = callback;
        this.previous = previous;
    }

    public static void init(Application application, CrashCallback callback) {
        CrashHandler handler = new CrashHandler(callback, Thread.getDefaultUncaughtExceptionHandler());
        application.registerActivityLifecycleCallbacks(handler);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            callback.onCrash(ex, front);
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        front = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        front = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (front == activity) {
            front = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
