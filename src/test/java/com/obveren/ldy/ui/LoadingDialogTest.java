/*
 * Checks that LoadingDialog shows the text it was built with and keeps redrawing its lv_loading
 * view while it is shown. The test pauses the choreographer and moves the clock by hand, then
 * detects redraws through the view shadow's invalidation flag, which stops being set once the
 * dialog is dismissed.
 */
package com.obveren.ldy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obveren.ldy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsItsMessageOverASpinningRingUntilDismissed() {
        // Frames come only as the clock is moved on, so the ring's turn can be watched.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, "操作中");
        dialog.show();
        assertEquals("操作中", ((TextView) dialog.findViewById(R.id.tv_loading_text)).getText().toString());
        ShadowView ring = shadowOf((View) dialog.findViewById(R.id.lv_loading));
        // Settles the layout and first draw that show() causes, so the flag is cleared after them
        // and only animation frames can set it again.
        shadowOf(Looper.getMainLooper()).idle();
        ring.clearWasInvalidated();
        // 100 ms covers several frame intervals, so an animating ring invalidates at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ring.wasInvalidated());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ring.clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After dismiss the same span brings no invalidation, so the animation ends with the
        // dialog.
        assertFalse(ring.wasInvalidated());
    }
}
