/*
 * Checks that LoadingLayout shows exactly one of its loading, content and error children for each
 * state. The ScaleFadeIndicator should run only in the loading state. The indicator's animator
 * should scale up and fade out linearly over one second.
 */
package com.library.loadinglayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.library.loadinglayout.animation.ScaleFadeIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

    @Test
    public void switchesStatesAndRunsTheIndicatorOnlyWhileLoading() {
        Context context = RuntimeEnvironment.getApplication();
        LoadingLayout layout = new LoadingLayout(context);
        View content = new View(context);
        View error = new View(context);
        layout.addView(content);
        layout.addView(error);
        // The layout adds its own loading child, found here by the indicator set as its
        // background; if it were missing, the call below would throw a NullPointerException.
        View loading = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getBackground() instanceof ScaleFadeIndicator) {
                loading = layout.getChildAt(i);
            }
        }
        ScaleFadeIndicator indicator = (ScaleFadeIndicator) loading.getBackground();

        layout.showLoading();
        assertStates(loading, content, error, View.VISIBLE, View.GONE, View.GONE);
        assertTrue(indicator.isRunning());

        // Leaving the loading state stops the indicator; showing loading again restarts it.
        layout.showError();
        assertStates(loading, content, error, View.GONE, View.GONE, View.VISIBLE);
        assertFalse(indicator.isRunning());

        layout.showLoading();
        assertTrue(indicator.isRunning());
        layout.showContent();
        assertStates(loading, content, error, View.GONE, View.VISIBLE, View.GONE);
        assertFalse(indicator.isRunning());
    }

    @Test
    public void indicatorGrowsAndFadesEachSecond() {
        ScaleFadeIndicator indicator = new ScaleFadeIndicator();
        ValueAnimator animator = indicator.createAnimator();
        assertEquals(1000, animator.getDuration());

        // Halfway through, the scale is 0.5 and the alpha is about 255 × 0.5 = 127.
        animator.setCurrentPlayTime(500);
        assertEquals(0.5f, indicator.getScale(), 0.01f);
        assertEquals(127, indicator.getAlpha(), 1);
        // At 900 ms the scale passes 0.9 and the alpha drops under 26, close to 255 × 0.1.
        animator.setCurrentPlayTime(900);
        assertTrue(indicator.getScale() > 0.9f);
        assertTrue(indicator.getAlpha() < 26);
    }

    /**
     * Compares the visibilities of the three children, in loading, content, error order, against
     * the expected VISIBLE or GONE.
     */
    private static void assertStates(View loading, View content, View error,
                                     int loadingVisibility, int contentVisibility, int errorVisibility) {
        assertEquals(loadingVisibility, loading.getVisibility());
        assertEquals(contentVisibility, content.getVisibility());
        assertEquals(errorVisibility, error.getVisibility());
    }
}
