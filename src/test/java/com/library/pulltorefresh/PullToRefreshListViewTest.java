/*
 * Exercises PullToRefreshListView under Robolectric. Load-more fires when a layout pass finds the
 * last row in sight while load-more is enabled and the footer is in its normal state. A downward
 * drag, followed by drawn animation frames, starts a refresh. An empty adapter shows the empty
 * view in place of the list. The inflated layout hands its divider to the inner ListView. Layout
 * passes are forced by requesting layout and idling the main looper.
 */
package com.library.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obveren.ldy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    @Test
    public void pullRefreshesAndTheLastRowLoadsMoreWhileTheFooterIsIdle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric draws no frames: the test draws the children itself, since the refresh
        // starts when the spinner is drawn at the end of its move into place.
        final var listView = new PullToRefreshListView(activity) {
            // Draws every child with the given drawing time, so animations that advance when drawn
            // see that much time pass.
            void drawChildrenAt(long time) {
                for (int i = 0; i < getChildCount(); i++) {
                    drawChild(new Canvas(), getChildAt(i), time);
                }
            }
        };
        final List<PullToRefreshBase<ListView>> refreshed = new ArrayList<>();
        // A one-element array lets the anonymous listener count its calls.
        final int[] loadMoreCalls = new int[1];
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshed.add(refreshView);
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls[0]++;
            }
        });
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        activity.setContentView(listView);
        relayout(listView);
        // The last row is in sight, but load-more is not enabled yet.
        assertEquals(0, loadMoreCalls[0]);

        listView.enableLoadMore();
        relayout(listView);
        // Enabling alone does not fire; the next layout pass finds the last row and calls the
        // listener once.
        assertEquals(1, loadMoreCalls[0]);

        listView.showFooterLoading();
        relayout(listView);
        // While the footer shows loading, another layout pass does not call the listener again.
        assertEquals(1, loadMoreCalls[0]);
        // Only the loading state shows the progress spinner; every other state hides it and
        // changes only the text.
        assertFooter(listView, View.VISIBLE, "正在加载…");
        listView.showFooterNoMore();
        assertFooter(listView, View.GONE, "没有更多数据了");
        listView.showFooterEmpty();
        assertFooter(listView, View.GONE, "暂无数据");
        listView.showFooterError();
        assertFooter(listView, View.GONE, "网络异常，加载失败");
        relayout(listView);
        assertEquals(1, loadMoreCalls[0]);
        listView.showFooterNormal();
        assertFooter(listView, View.GONE, "上拉加载更多");
        relayout(listView);
        // Back in the normal state, the same pass fires again, making 2 calls.
        assertEquals(2, loadMoreCalls[0]);

        // Pulls 600 px down, from y=100 to y=700.
        drag(listView, 100, 700);
        long now = SystemClock.uptimeMillis();
        listView.drawChildrenAt(now);
        // The draw at now+1000 ends the spinner's move and fires the refresh; the repeated draw at
        // the same time must not fire it again.
        listView.drawChildrenAt(now + 1000);
        listView.drawChildrenAt(now + 1000);
        assertEquals(1, refreshed.size());
        assertSame(listView, refreshed.get(0));
        listView.onRefreshComplete();
        assertFalse(listView.isRefreshing());
    }

    @Test
    public void showsTheEmptyViewWhileTheAdapterIsEmptyAndAReloadLoadsNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView listView = new PullToRefreshListView(activity);
        final int[] loadMoreCalls = new int[1];
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls[0]++;
            }
        });
        // Load-more is on from the start, so the assertions below show that neither the empty list
        // nor the reloads trigger it.
        listView.enableLoadMore();
        // A header, as the records tab has, is no row either.
        listView.getRefreshableView().addHeaderView(new View(activity));
        View emptyView = new View(activity);
        listView.setEmptyView(emptyView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(emptyView.isShown());
        // The list itself is GONE while the adapter is empty, even though it has a header.
        assertEquals(View.GONE, listView.getRefreshableView().getVisibility());

        // A reload clears the rows and adds the new page, more rows than the screen holds.
        List<String> page = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            page.add("row " + i);
        }
        // Each round clears the adapter, which empties it for a moment, then adds 40 rows; the two
        // rounds repeat that swing from empty to full.
        for (int reload = 0; reload < 2; reload++) {
            adapter.clear();
            adapter.addAll(page);
            relayout(listView);
        }
        assertFalse(emptyView.isShown());
        // Neither the emptied moments nor the full pages fire load-more.
        assertEquals(0, loadMoreCalls[0]);
    }

    @Test
    public void theInnerListTakesTheLayoutsDivider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.fragment_mymission, null);
        ListView list = ((PullToRefreshListView) layout.findViewById(R.id.listview)).getRefreshableView();

        // The divider from fragment_mymission reaches the inner ListView: colour 0xFFF5F5F5 and 8
        // dp, for example 16 px at density 2.0.
        assertEquals(0xFFF5F5F5, ((ColorDrawable) list.getDivider()).getColor());
        assertEquals(Math.round(8 * activity.getResources().getDisplayMetrics().density), list.getDividerHeight());
    }

    /**
     * Requests layout on the inner list and idles the main looper, so the layout, and the
     * load-more check the test relies on, run right away.
     */
    private static void relayout(PullToRefreshListView listView) {
        listView.getRefreshableView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the footer's progress view and text by their ids inside the list view.
     */
    private static void assertFooter(PullToRefreshListView listView, int progressVisibility, String text) {
        assertEquals(progressVisibility, listView.findViewById(IdResources.progress).getVisibility());
        assertEquals(text, ((TextView) listView.findViewById(IdResources.text)).getText().toString());
    }

    /**
     * Sends a down event, then ten moves 10 ms apart, each a further tenth of the way (i=5 gives
     * y=400 for 100 to 700), then an up at 120 ms, all at x=50.
     */
    private static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
