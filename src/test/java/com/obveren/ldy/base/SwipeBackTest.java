/*
 * Drives LoginActivity's decor view with synthetic drags and checks that only a drag that starts
 * at the left edge, goes far enough and is made while the page's swipe back is on finishes the
 * activity. drag() fakes one finger stroke: down, two moves and up, all at mid-height.
 */
package com.obveren.ldy.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.library.swipebackhelper.SwipeBackHelper;
import com.obveren.ldy.module.authentication.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Test
    public void aLeftEdgeDragClosesAScreenOnlyWhileSwipeBackIsOn() {
        // LoginActivity is a BaseActivity: swipe back on, its edge half the width.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The width comes from the layout pass that setup() ran.
        float width = decor.getWidth();
        // Starts at 0.6 of the width, beyond the edge half, so it is not taken as a swipe back.
        drag(decor, width * 0.6f, width);
        // Starts inside the edge but ends at 0.4 of the width, too short to close; the 0.8 drags
        // below are long enough.
        drag(decor, 2, width * 0.4f);
        assertFalse(activity.isFinishing());

        // The switch belongs to the page looked up by its activity; with it off, the same 0.8 drag
        // does nothing.
        SwipeBackHelper.getCurrentPage(activity).setSwipeBackEnable(false);
        drag(decor, 2, width * 0.8f);
        assertFalse(activity.isFinishing());

        SwipeBackHelper.getCurrentPage(activity).setSwipeBackEnable(true);
        drag(decor, 2, width * 0.8f);
        assertTrue(activity.isFinishing());
    }

    private static void drag(View decor, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        // All four events share one downTime and step 10 ms apart; the first move lands at the
        // midpoint, so the drag arrives in two steps.
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
