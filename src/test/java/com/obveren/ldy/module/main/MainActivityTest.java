/*
 * Checks the main screen's tabs, its back key, the device id upload and its EventBus handling.
 * launch logs in and sets up MainActivity, keeping the controller that destroy uses after each
 * test. list reaches the adapter inside a PullToRefreshListView. shows scans that adapter for a
 * transport id in a given status, accepting either the missions' or the records' row type.
 */
package com.obveren.ldy.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.pulltorefresh.PullToRefreshListView;
import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.model.order.t.OrderItem;
import com.obveren.ldy.model.transportrecord.TransportRecord;
import com.obveren.ldy.util.SharedPrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity launch() throws Exception {
        Backend.login();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private static ListAdapter list(MainActivity activity, int id) {
        return ((ListView) ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView()).getAdapter();
    }

    /** Whether the list shows the transport with this id in this status. */
    private static boolean shows(MainActivity activity, int id, int tId, int status) {
        ListAdapter adapter = list(activity, id);
        // A list with no adapter yet counts as not showing, so waits keep polling instead of
        // failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // && binds tighter than ||, so a row matches when it is either row type with both its
            // tId and its status equal.
            if (item instanceof OrderItem.DataEntity.ListEntity
                    && ((OrderItem.DataEntity.ListEntity) item).getTId() == tId
                    && ((OrderItem.DataEntity.ListEntity) item).getStatus() == status
                    || item instanceof TransportRecord.DataEntity.ListEntity
                    && ((TransportRecord.DataEntity.ListEntity) item).getTId() == tId
                    && ((TransportRecord.DataEntity.ListEntity) item).getStatus() == status) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsFollowTapAndSwipe() throws Exception {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        int[] tabs = {R.id.tab_mission, R.id.tab_record, R.id.tab_personal};
        int[] icons = {R.id.iv_tab_mission, R.id.iv_tab_record, R.id.iv_tab_personal};
        int[] selected = {R.drawable.icon_task_selected, R.drawable.icon_record_selected, R.drawable.icon_personal_selected};
        String[] titles = {"我的任务", "运输记录", "个人中心"};
        // Tap the personal tab, swipe to the records, tap the missions tab.
        int[][] steps = {{2, 1}, {1, 0}, {0, 1}};
        // Each step is a page and how it is reached: 1 taps that tab, 0 sets the pager directly as
        // a swipe would.
        for (int[] step : steps) {
            int page = step[0];
            if (step[1] == 1) {
                activity.findViewById(tabs[page]).performClick();
            } else {
                pager.setCurrentItem(page);
            }
            // The page change and the toolbar and icon updates run on the main looper, so it is
            // drained before checking.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
            for (int i = 0; i < 3; i++) {
                // getCreatedFromResId gives the resource the icon was made from; only the current
                // page's icon may be its selected drawable.
                int icon = shadowOf(((ImageView) activity.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
                assertEquals(titles[page] + " tab " + i, i == page, icon == selected[i]);
            }
        }
    }

    @Test
    public void backOnceHintsAndTwiceExits() throws Exception {
        MainActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both presses are sent with no time passing between them: the first must only toast and
        // stay open, the second must finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadsTheDeviceIdWhenNoneWasStored() throws Exception {
        StandInServer server = Backend.start();
        launch();
        // Advances the main looper by 3000 ms of fake time so that work the screen schedules
        // within that time runs. After that, a device id must be stored and the server must have
        // received the same one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        String deviceId = SharedPrefUtils.getInstance().getString("device_id", "");
        assertFalse(deviceId.isEmpty());
        Backend.waitFor(() -> deviceId.equals(server.deviceId()));
    }

    @Test
    public void eventsReloadTheListsClearTheTokenAndClose() throws Exception {
        MainActivity activity = launch();
        // Both lists must have loaded first: missions with transport 1 in status 1, records with
        // transport 5 in status 4.
        Backend.waitFor(() -> shows(activity, R.id.listview, 1, 1) && shows(activity, R.id.pull_refresh_list, 5, 4));
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        String url = SharedPrefUtils.getInstance().getString("host", "") + "/order/operateTransport";
        // Transport 1 is confirmed and transport 17 finished behind the lists' back.
        Backend.post(url, "token=" + token + "&transportid=1&status=2");
        Backend.post(url, "token=" + token + "&transportid=17&status=4");

        // Code 3001 must reload the missions list, which then shows transport 1 in status 2, while
        // the records list still lacks transport 17 in status 4; code 3000 then reloads the
        // records.
        EventBus.getDefault().post(new EventRefresh(3001));
        Backend.waitFor(() -> shows(activity, R.id.listview, 1, 2));
        assertFalse(shows(activity, R.id.pull_refresh_list, 17, 4));
        EventBus.getDefault().post(new EventRefresh(3000));
        Backend.waitFor(() -> shows(activity, R.id.pull_refresh_list, 17, 4));

        EventBus.getDefault().post(new EventLoginInvalid(true));
        // The token is checked right after the post with no wait, so the screen must clear it
        // during the post.
        assertEquals("", SharedPrefUtils.getInstance().getString("login_token", ""));
        // Only a close code of 1000 may finish the screen; 999 must leave it open.
        EventBus.getDefault().post(new EventClose(999));
        assertFalse(activity.isFinishing());
        EventBus.getDefault().post(new EventClose(1000));
        assertTrue(activity.isFinishing());
    }
}
