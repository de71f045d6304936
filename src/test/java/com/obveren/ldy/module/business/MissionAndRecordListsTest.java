/*
 * Drives MainActivity's two paged lists, missions under R.id.listview and records under
 * R.id.pull_refresh_list, against the StandInServer. open() builds a fresh activity and closes any
 * earlier one. The helpers read rows and entity fields straight from the adapters and trigger
 * loads by scrolling to the end or by faking a finished pull, while operate() changes a transport
 * on the server directly. Each test logs in, prepares server state with operate, opens the screen
 * and waits with Backend.waitFor until the lists show the expected rows.
 */
package com.obveren.ldy.module.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.pulltorefresh.PullToRefreshListView;
import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.module.business.order.t.TOrderCompleteActivity;
import com.obveren.ldy.module.business.order.t.TOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.t.TOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.t.TOrderWaitToStartActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineCompleteActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineOnTransportActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineWaitConfirmActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineWaitToStartActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderCompleteActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderWaitToStartActivity;
import com.obveren.ldy.module.main.MainActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.StandInServer;

/** My missions and transport records, the first two tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MissionAndRecordListsTest {
    /**
     * Footer text once the list has reached its last page.
     */
    private static final String NO_MORE = "没有更多数据了";
    /**
     * Text shown, in the error view and as a toast, when there is no active network.
     */
    private static final String OFFLINE = "网络连接失败，请检查一下网络设置";
    private ActivityController<MainActivity> controller;
    private ListView missions;
    private ListView records;

    @After
    public void close() {
        // Null before the first open; otherwise destroys the activity of the previous open.
        if (controller != null) {
            controller.destroy();
        }
    }

    private void open() {
        // Closing first keeps the tests that open the screen several times from leaving earlier
        // MainActivity instances alive.
        close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        missions = list(R.id.listview);
        records = list(R.id.pull_refresh_list);
    }

    private ListView list(int id) {
        // The PullToRefreshListView wraps the ListView that holds the adapter.
        return ((PullToRefreshListView) controller.get().findViewById(id)).getRefreshableView();
    }

    private static int rows(ListView l) {
        // Counts only data rows: the HeaderViewListAdapter puts the list's headers and footers
        // around the wrapped adapter.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row view the adapter binds for data row i, with its listeners. */
    private static View row(ListView l, int i) {
        // Positions in the full adapter start with the headers, hence the offset; a null
        // convertView makes the adapter build a fresh row.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /** A field of the entity shown in data row i: "TId", "Type" or "Status". */
    private static int item(ListView l, int i, String field) {
        Object entity = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getItem(i);
        try {
            // Calls the getter named get plus the field and unboxes its Integer; a missing getter
            // becomes an AssertionError, so the test fails with it.
            return (Integer) entity.getClass().getMethod("get" + field).invoke(entity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String footer(ListView l) {
        // Data index rows(l) is the first position after the last data row, the footer, whose
        // R.id.text shows the loading state.
        return ((TextView) row(l, rows(l)).findViewById(R.id.text)).getText().toString();
    }

    /** Scrolls the last data row into view, as a user reaching the end of the list. */
    private static void scrollToEnd(ListView l) {
        // getCount() includes the headers and the footer, so count minus 2 is the last data row:
        // with one header, 10 rows and the footer it is 12, and position 10 is the tenth row.
        l.setSelection(l.getCount() - 2);
        // With no real frame, measuring and laying out at the current size is what applies the new
        // selection to the shown rows.
        l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
    }

    /** A finished pull: SwipeRefreshLayout spins and calls its listener (its animation needs a real screen). */
    private static void pull(ListView l) throws Exception {
        // The ListView's parent's parent is the PullToRefreshListView, a SwipeRefreshLayout whose
        // private listener is read below.
        PullToRefreshListView view = (PullToRefreshListView) l.getParent().getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first so the refresh state matches a real pull; the mission test checks that it is
        // cleared once the reload ends.
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    private static void operate(String token, int transport, int status) throws Exception {
        // Changes a transport's status on the server directly, the way another client would,
        // without touching the screen.
        Backend.post(StandInServer.start().url() + "/order/operateTransport",
                "transportid=" + transport + "&status=" + status + "&token=" + token);
    }

    private static Intent next() {
        // Removes the intent it returns; null when no activity was started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void missionsComeTenAPageByLastFlagAndReloadOnPullAndConfirm() throws Exception {
        String token = Backend.login();
        open();
        // The first mission page holds 10 rows, and the footer offers to load more.
        Backend.waitFor(() -> rows(missions) == 10);
        assertEquals("上拉加载更多", footer(missions));
        scrollToEnd(missions);
        // Reaching the end loads a second page of 4 rows, whose short length ends the list at 14
        // rows, the last one transport 26.
        Backend.waitFor(() -> rows(missions) == 14);
        assertEquals(NO_MORE, footer(missions));
        assertEquals(26, item(missions, 13, "TId"));

        // Transport 1 waits for confirmation; the confirm moves it on and reloads the list.
        row(missions, 0).findViewById(R.id.btn_order_operation).performClick();
        // Waits for the reload that follows the confirm to show row 0 at status 2.
        Backend.waitFor(() -> item(missions, 0, "Status") == 2);

        // Transport 2 is confirmed on the server behind the screen's back; only the pull makes row
        // 1 show it.
        operate(token, 2, 2);
        pull(missions);
        Backend.waitFor(() -> item(missions, 1, "Status") == 2);
        assertFalse(((PullToRefreshListView) controller.get().findViewById(R.id.listview)).isRefreshing());
    }

    @Test
    public void recordsComeTwentyAPageByLastFlag() throws Exception {
        Backend.login();
        open();
        // Records come 20 to a page, the first being transport 5; the second page adds 4, ending
        // at transport 38.
        Backend.waitFor(() -> rows(records) == 20);
        assertEquals(5, item(records, 0, "TId"));
        scrollToEnd(records);
        Backend.waitFor(() -> rows(records) == 24);
        assertEquals(NO_MORE, footer(records));
        assertEquals(38, item(records, 23, "TId"));
    }

    @Test
    public void theMissionListStopsAtAShortOrEmptyPage() throws Exception {
        // Unfinished transports, those under way first: finishing them leaves 10, 9 or none.
        int[] unfinished = {17, 18, 19, 20, 25, 1, 2, 3, 4, 9, 10, 11, 12, 26};
        for (int left : new int[] {10, 9, 0}) {
            String token = Backend.login();
            // Takes the first 14 - left transports through statuses 2, 3 and 4; for left 9 that is
            // 17, 18, 19, 20 and 25.
            for (int i = 0; i < 14 - left; i++) {
                for (int status = 2; status <= 4; status++) {
                    operate(token, unfinished[i], status);
                }
            }
            open();
            PullToRefreshListView view = (PullToRefreshListView) controller.get().findViewById(R.id.listview);
            // The footer check matters for left 0: zero rows holds before the page has loaded, so
            // the wait also needs the loading text gone.
            Backend.waitFor(() -> rows(missions) == left && !"正在加载…".equals(footer(missions)));
            if (left == 0) {
                // The empty view takes the list's place.
                assertEquals("暂无数据", footer(missions));
                View empty = view.findViewById(R.id.tv_empty_text);
                assertTrue(empty.isShown());
                assertEquals("您当前没有任何运输任务", ((TextView) empty).getText().toString());
                continue;
            }
            scrollToEnd(missions);
            if (left == 10) {
                // A full first page asks for the next, which comes back empty: the end.
                Backend.waitFor(() -> NO_MORE.equals(footer(missions)));
            } else {
                // A short first page is the last: reaching its end sends nothing.
                assertEquals("上拉加载更多", footer(missions));
            }
            // Neither path changed the number of rows.
            assertEquals(left, rows(missions));
        }
    }

    @Test
    public void eachTypeAndStatusOpensItsScreen() throws Exception {
        // Keys are type/status as the entities report them; types 2 and 3 share the T screens, 4
        // opens the trunk line screens and 5 the zhifa screens.
        Map<String, Class<? extends Activity>> screens = new HashMap<>();
        for (String type : new String[] {"2", "3"}) {
            screens.put(type + "/1", TOrderWaitConfirmActivity.class);
            screens.put(type + "/2", TOrderWaitToStartActivity.class);
            screens.put(type + "/3", TOrderOnTransportActivity.class);
            screens.put(type + "/4", TOrderCompleteActivity.class);
        }
        screens.put("4/1", TruckLineWaitConfirmActivity.class);
        screens.put("4/2", TruckLineWaitToStartActivity.class);
        screens.put("4/3", TruckLineOnTransportActivity.class);
        screens.put("4/4", TruckLineCompleteActivity.class);
        screens.put("5/1", ZhiFaOrderWaitConfirmActivity.class);
        screens.put("5/2", ZhiFaOrderWaitToStartActivity.class);
        screens.put("5/3", ZhiFaOrderOnTransportActivity.class);
        screens.put("5/4", ZhiFaOrderCompleteActivity.class);
        screens.put("5/5", ZhiFaOrderCompleteActivity.class);
        // A pick-up ended at status 5 is listed but opens nothing.
        screens.put("2/5", null);

        // Ending transport 17 at status 5 puts into the lists the 2/5 row that is expected to open
        // nothing.
        operate(Backend.login(), 17, 5);
        open();
        Backend.waitFor(() -> rows(missions) == 10 && rows(records) == 20);
        // Loads the second mission page so that all 14 missions are tapped.
        scrollToEnd(missions);
        Backend.waitFor(() -> NO_MORE.equals(footer(missions)));
        Set<String> seen = new HashSet<>();
        for (ListView l : new ListView[] {missions, records}) {
            // Missions open from their status icon, records from the whole row.
            int tap = l == missions ? R.id.iv_order_status : R.id.layout_item_root;
            for (int i = 0; i < rows(l); i++) {
                String pair = item(l, i, "Type") + "/" + item(l, i, "Status");
                seen.add(pair);
                row(l, i).findViewById(tap).performClick();
                Intent intent = next();
                // A pair missing from the map also yields null here, and that too must start
                // nothing; the set check at the end then fails for it.
                if (screens.get(pair) == null) {
                    assertNull(pair, intent);
                    continue;
                }
                assertEquals(pair, screens.get(pair).getName(), intent.getComponent().getClassName());
                // The intent carries the transport id and the type digit as strings, for example
                // "5" for pair 5/4.
                assertEquals(pair, "" + item(l, i, "TId"), intent.getStringExtra("order_id"));
                assertEquals(pair, pair.substring(0, 1), intent.getStringExtra("type"));
            }
        }
        // Equal sets: every expected pair showed up and no unmapped pair did.
        assertEquals(screens.keySet(), seen);
    }

    @Test
    public void offlineOrRefusedListsShowTheErrorStateAndRetryLoads() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the connection after the offline round.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // list, error text, retry button, rows of a first page
        int[][] lists = {{R.id.listview, R.id.tv_empty_text1, R.id.btn_error_refresh, 10},
                {R.id.pull_refresh_list, R.id.txt_status, R.id.btn_status, 20}};
        // One round without a network, and one where the server refuses each list's first request
        // once.
        for (boolean offline : new boolean[] {true, false}) {
            String token = Backend.login();
            if (offline) {
                // A null active network is what the app sees as offline.
                shadowOf(manager).setActiveNetworkInfo(null);
            } else {
                StandInServer.start().refuseNext("/order/uncompletedlist", 400, "服务器维护中");
                StandInServer.start().refuseNext("/order/completedlist", 400, "服务器维护中");
            }
            open();
            for (int[] each : lists) {
                TextView error = controller.get().findViewById(each[1]);
                // Each list's place is taken by its error view, which shows the offline text or a
                // generic failure text.
                Backend.waitFor(error::isShown);
                assertFalse(controller.get().findViewById(each[0]).isShown());
                assertEquals(offline ? OFFLINE : "加载失败", error.getText().toString());
            }
            // The toast carries the offline text, or the message the server sent with its 400.
            assertEquals(offline ? OFFLINE : "服务器维护中", ShadowToast.getTextOfLatestToast());
            // Restored before retrying; in the refused round it was never changed.
            shadowOf(manager).setActiveNetworkInfo(online);
            for (int[] each : lists) {
                controller.get().findViewById(each[2]).performClick();
                // The retry button loads the first page again: 10 missions or 20 records.
                Backend.waitFor(() -> rows(list(each[0])) == each[3]);
                assertTrue(controller.get().findViewById(each[0]).isShown());
            }
            if (!offline) {
                // Someone else confirmed transport 1 meanwhile: the server's refusal is shown.
                operate(token, 1, 2);
                row(missions, 0).findViewById(R.id.btn_order_operation).performClick();
                Backend.waitFor(() -> "运输单1的状态为2，不能改为2".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    @Test
    public void anUnknownTokenClosesTheMainScreenAndOpensLogin() throws Exception {
        // At the first page, and at the confirm after a logout elsewhere.
        for (boolean atConfirm : new boolean[] {false, true}) {
            // In the first round the stored token is replaced by one the server does not know, so
            // both first pages are answered with 401.
            String token = Backend.login();
            if (!atConfirm) {
                SharedPrefUtils.getInstance().putString("login_token", "expired");
            }
            open();
            if (atConfirm) {
                Backend.waitFor(() -> rows(missions) == 10);
                // Logged out on the server after the list has loaded, so the confirm is the first
                // request to carry a dead token.
                Backend.post(StandInServer.start().url() + "/user/logout", "token=" + token);
                row(missions, 0).findViewById(R.id.btn_order_operation).performClick();
            }
            // Each answer of 401 (both lists' first pages, or the confirm) opens login.
            for (int answers = atConfirm ? 1 : 2; answers > 0; answers--) {
                // A one-slot array lets the lambda hand out the intent it popped; next() consumes
                // it, so each pass of the loop takes a new one.
                Intent[] login = new Intent[1];
                Backend.waitFor(() -> (login[0] = next()) != null);
                assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
            }
            // The main screen closes and the stored token is cleared.
            assertTrue(controller.get().isFinishing());
            assertEquals("", SharedPrefUtils.getInstance().getString("login_token", ""));
        }
    }
}
