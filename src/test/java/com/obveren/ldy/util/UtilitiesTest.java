/*
 * Tests three helpers. EditTextUtils.isTouchOutside is checked against the window position of a
 * laid-out EditText, SharedPrefUtils against typed reads of what it stored, and ToastUtils for
 * reuse of a single Toast until it is cancelled.
 */
package com.obveren.ldy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * A down event at x, y with zero times and meta state; callers pass window coordinates taken
     * from getLocationInWindow.
     */
    private static MotionEvent at(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void aTouchIsOutsideOnlyBeyondAnEditTextsInterior() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        // The 200×100 field sits at margin 100, 50, so its window position is not zero and the
        // helper must use position as well as size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 100;
        params.topMargin = 50;
        FrameLayout root = new FrameLayout(activity);
        root.addView(edit, params);
        activity.setContentView(root);
        // Running the looper lays the field out, so its width and window location are real values.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        assertEquals(200, edit.getWidth());

        // Taking the interior as x in [left, left+200) and y in [top, top+100): (1, 99) is inside,
        // x = left+200 on the right edge counts as outside, and y = top−1 and x = left−1 fall
        // outside.
        assertFalse(EditTextUtils.isTouchOutside(edit, at(at[0] + 1, at[1] + 99)));
        assertTrue(EditTextUtils.isTouchOutside(edit, at(at[0] + 200, at[1] + 50)));
        assertTrue(EditTextUtils.isTouchOutside(edit, at(at[0] + 100, at[1] - 1)));
        assertTrue(EditTextUtils.isTouchOutside(edit, at(at[0] - 1, at[1] + 50)));
        // Only an EditText has an outside.
        assertFalse(EditTextUtils.isTouchOutside(new TextView(activity), at(-5, -5)));
        // A null view also gives false.
        assertFalse(EditTextUtils.isTouchOutside(null, at(-5, -5)));
    }

    @Test
    public void preferencesKeepValuesAndGiveTheDefaultForAnotherType() {
        SharedPrefUtils prefs = SharedPrefUtils.getInstance();
        prefs.putString("host", "http://h");
        prefs.putInt("count", 3);
        assertEquals("http://h", prefs.getString("host", ""));
        // "count" was stored as an int, so reading it as a String gives the default rather than
        // "3" or an exception.
        assertEquals("none", prefs.getString("count", "none"));
    }

    @Test
    public void oneToastIsReusedUntilCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        // ToastUtils keeps its Toast across calls, so cancelling first makes the test start
        // without one.
        ToastUtils.cancelToast();
        ToastUtils.showToast(app, "a");
        ToastUtils.showToast(app, "b");
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        ToastUtils.cancelToast();
        ToastUtils.showToast(app, "c");
        List<Toast> shown = shadowOf(app).getShownToasts();
        // "a" and "b" were shown through the same Toast object with its text replaced; after
        // cancelToast, "c" gets a new one.
        assertSame(shown.get(0), shown.get(1));
        assertNotSame(shown.get(1), shown.get(2));
        assertEquals("c", ShadowToast.getTextOfLatestToast());
    }
}
