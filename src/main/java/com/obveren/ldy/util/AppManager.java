/*
 * Process-wide singleton list of activities, which callers add and remove themselves; exitApp
 * finishes every one still listed.
 */
package com.obveren.ldy.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open activities, so the app can close them all at once.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    /**
     * Holds strong references, so an activity stays reachable until removeActivity is called for
     * it.
     */
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // ArrayList allows the same activity twice, and removeActivity drops only the first match.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity held; the process itself is left running.
     */
    public void exitApp(Context context) {
        // A copy is looped over so that any removeActivity call made during the loop cannot change
        // the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // finish does not remove entries itself, so the list is emptied here directly.
        activities.clear();
    }
}
