package com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.crash.CrashHandler;
import com.library.dialog.DialogBuilder;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.library.swipebackhelper.SwipeBackHelper;
import com.library.swipebackhelper.SwipeBackPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiStandInsTest {

    public static class Screen extends Activity {
    }

    /** Wires the swipe-back helper the way the base activities do, onCreate twice like MainActivity. */
    public static class SwipeScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setClickable(true);
            setContentView(content);
            SwipeBackHelper.onCreate(this);
            SwipeBackHelper.onCreate(this);
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            SwipeBackHelper.onPostCreate(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            SwipeBackHelper.onDestroy(this);
        }
    }

    @Test
    public void routeOpensItsActivityWithExtrasAndAnUnknownRouteOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Router.init(app, routes -> routes.put("activity://screen", Screen.class));

        Router.build("activity://nowhere").start();
        assertNull(shadowOf(app).getNextStartedActivity());

        RouteRequest request = Router.build("activity://screen");
        request.putExtra("order_id", "42");
        request.putExtra("order_status", 6);
        request.start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Screen.class.getName(), intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("order_id"));
        assertEquals(6, intent.getIntExtra("order_status", 0));
    }

    @Test
    public void adapterBindsRowsThroughConvert() {
        Context context = RuntimeEnvironment.getApplication();
        CommonAdapter<String> adapter = new CommonAdapter<String>(context, android.R.layout.simple_list_item_1, null) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                holder.setText(android.R.id.text1, holder.getPosition() + ":" + item);
            }
        };
        assertEquals(0, adapter.getCount());
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b"));
        adapter.setData(rows);
        ListView parent = new ListView(context);
        View row = adapter.getView(1, null, parent);
        assertEquals("1:b", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertSame(row, adapter.getView(0, row, parent));
        assertEquals("0:a", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // Paging: the caller appends to its own list and hands it over again.
        rows.add("c");
        adapter.updateData(rows);
        assertEquals(3, adapter.getCount());
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void dialogButtonsReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        List<Integer> taps = new ArrayList<>();
        new DialogBuilder(activity).setTitle("title").setMessage("message").setGravity(Gravity.LEFT)
                .setNegativeButton("no", (dialog, which) -> taps.add(which))
                .setPositiveButton("yes", (dialog, which) -> {
                    taps.add(which);
                    dialog.dismiss();
                })
                .show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(Gravity.LEFT, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        dialog.findViewById(android.R.id.button2).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), taps);
    }

    @Test
    public void crashReachesTheCallbackWithTheFrontActivityThenThePreviousHandler() throws InterruptedException {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Object> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen.add("previous"));
        try {
            CrashHandler.init(RuntimeEnvironment.getApplication(), (ex, activity) -> {
                seen.add(ex);
                seen.add(activity);
            });
            Robolectric.buildActivity(Screen.class).setup();
            Activity front = Robolectric.buildActivity(Screen.class).setup().get();
            RuntimeException crash = new RuntimeException("boom");
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            assertEquals(Arrays.asList(crash, front, "previous"), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void leftEdgeDragFinishesTheActivityOnlyWhileSwipeBackIsEnabled() {
        Activity activity = Robolectric.buildActivity(SwipeScreen.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        float width = decor.getWidth();
        SwipeBackPage page = SwipeBackHelper.getCurrentPage(activity)
                .setSwipeBackEnable(false)
                .setSwipeEdgePercent(0.1f);
        drag(decor, 2, width * 0.8f);
        assertFalse(activity.isFinishing());

        page.setSwipeBackEnable(true);
        drag(decor, width * 0.3f, width * 0.9f);
        drag(decor, 2, width * 0.4f);
        assertFalse(activity.isFinishing());
        drag(decor, 2, width * 0.8f);
        assertTrue(activity.isFinishing());
    }

    private static void drag(View decor, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
