/*
 * Stand-in for the outside crash library (com.library.crash): told of an uncaught exception and
 * the activity in front when it was thrown (null when none was).
 */
package com.library.crash;

import android.app.Activity;

public interface CrashCallback {
    void onCrash(Throwable ex, Activity activity);
}
