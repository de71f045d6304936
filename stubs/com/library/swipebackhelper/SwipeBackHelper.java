/*
 * Stand-in for the outside swipe-back library (com.library.swipebackhelper), which no registry
 * serves: keeps one SwipeBackPage per live activity, in the order they were created.
 */
package com.library.swipebackhelper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackHelper {
    private static final List<SwipeBackPage> pages = new ArrayList<>();

    /**
     * Gives the activity its page; a second call for the same activity keeps the first page.
     */
    public static void onCreate(Activity activity) {
        if (getCurrentPage(activity) == null) {
            pages.add(new SwipeBackPage(activity));
        }
    }

    /**
     * Puts the page around the activity's content, which onCreate has set by now.
     */
    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).attach();
    }

    public static void onDestroy(Activity activity) {
        pages.remove(getCurrentPage(activity));
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        for (SwipeBackPage page : pages) {
            if (page.activity == activity) {
                return page;
            }
        }
        return null;
    }

    /**
     * The page of the activity created before this page's one, if it is still alive.
     */
    static SwipeBackPage pageBelow(SwipeBackPage page) {
        int index = pages.indexOf(page);
        return index > 0 ? pages.get(index - 1) : null;
    }
}
