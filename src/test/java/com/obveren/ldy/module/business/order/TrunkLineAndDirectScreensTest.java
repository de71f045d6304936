/*
 * Drives every trunk line and direct transport detail screen through Robolectric against the
 * server that Backend runs, checking what each screen loads, dials, sends and opens next. SCREENS
 * pairs each activity with a transport id and its phone button ids. open builds the launch intent
 * the way that screen's caller would. detail and status read the server's own view of a transport,
 * while loading, shows and waitForState find and wait on the screen's LoadingLayout. login runs
 * before every test and sets the token and host URL that all server calls and intents use.
 */
package com.obveren.ldy.module.business.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.library.adapter.CommonAdapter;
import com.library.loadinglayout.LoadingLayout;
import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineCompleteActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineOnTransportActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineWaitConfirmActivity;
import com.obveren.ldy.module.business.order.trunkline.TruckLineWaitToStartActivity;
import com.obveren.ldy.module.business.order.trunkline.s.SOrderDetailsActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderCompleteActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.zhifa.ZhiFaOrderWaitToStartActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The trunk line (type 4) and direct (type 5) detail screens against the stand-in server, each
 * started with the extras that the missions and records lists or the screen before it put.
 */
@RunWith(RobolectricTestRunner.class)
public class TrunkLineAndDirectScreensTest {

    /** A screen, the transport it is started for, and its two phone buttons (0: none). */
    private record Screen(Class<? extends Activity> cls, int tid, int send, int receive) {
    }

    /**
     * The tests reach into this array by position: entries 0 to 3 are the trunk line screens in
     * flow order, 4 is the order detail, and 5 to 8 are the direct screens. The action and row
     * tests index it directly, so reordering it changes what they test. SOrderDetailsActivity has
     * 0 for both phone buttons, so the phone test skips the dial part for it.
     */
    private static final Screen[] SCREENS = {
            new Screen(TruckLineWaitConfirmActivity.class, 3, R.id.iv_send_call_phone, R.id.iv_receive_call_phone),
            new Screen(TruckLineWaitToStartActivity.class, 11, R.id.wait_to_start_send_phone_button, R.id.wait_to_start_receive_button),
            new Screen(TruckLineOnTransportActivity.class, 19, R.id.send_phone_button, R.id.receive_phone_button),
            new Screen(TruckLineCompleteActivity.class, 7, R.id.img_send_call_phone, R.id.img_receive_call_phone),
            new Screen(SOrderDetailsActivity.class, 7, 0, 0),
            new Screen(ZhiFaOrderWaitConfirmActivity.class, 4, R.id.img_send_phone_in_wait_to_confirm, R.id.img_receive_phone_in_wait_to_confirm),
            new Screen(ZhiFaOrderWaitToStartActivity.class, 12, R.id.iv_send_phone_icon, R.id.iv_receive_phone_icon),
            new Screen(ZhiFaOrderOnTransportActivity.class, 20, R.id.send_phone_button, R.id.receive_phone_button),
            new Screen(ZhiFaOrderCompleteActivity.class, 8, R.id.iv_call, R.id.iv_call_receive),
    };

    /**
     * Serves as the context for every launch intent and as the shadow that records which
     * activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are set by login before each test, and url is the host preference read once
     * Backend.login has returned.
     */
    private String url;
    private String token;

    @Before
    public void login() throws Exception {
        // The token returned here is passed in every request body and stored again whenever a test
        // needs a valid login.
        token = Backend.login();
        url = SharedPrefUtils.getInstance().getString("host", "");
    }

    private JSONObject detail(int tid) throws Exception {
        // Posts the tid and token as a form body and returns the data object; the tests read
        // orderList, transportCode, sendPhone and receivePhone from it.
        return Backend.post(url + "/order/transportDetail", "tid=" + tid + "&token=" + token).getJSONObject("data");
    }

    /** The transport's status as the missions or records list shows it. */
    private int status(int tid) throws Exception {
        // Searches the uncompleted list first and then the completed one, asking for up to 100
        // rows from the start (lastFlag=0); the first row whose tId matches gives the status, so a
        // transport past the first 100 rows of a list is not found.
        for (String list : new String[] {"/order/uncompletedlist", "/order/completedlist"}) {
            JSONArray rows = Backend.post(url + list, "lastFlag=0&limit=100&token=" + token)
                    .getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getInt("tId") == tid) {
                    return rows.getJSONObject(i).getInt("status");
                }
            }
        }
        // Reached only when neither list holds the tid, so the test fails with the missing id in
        // the message.
        throw new AssertionError("no transport " + tid);
    }

    /** Starts the screen with its caller's extras; an order detail is opened for the transport's first order. */
    private ActivityController<? extends Activity> open(Screen screen, String id) throws Exception {
        Intent intent = new Intent(app, screen.cls());
        // The order detail takes an order id plus the transport id as a string t_id; with no id
        // given it asks the server for the transport's orderList and uses the first orderId, so
        // tid 7 opens the first order of transport 7.
        if (screen.cls() == SOrderDetailsActivity.class) {
            intent.putExtra("order_id", id != null ? id
                    : detail(screen.tid()).getJSONArray("orderList").getJSONObject(0).getString("orderId"));
            intent.putExtra("t_id", "" + screen.tid());
        } else {
            // Other screens take the transport id itself as order_id, as a string, with type 4 for
            // classes in the trunkline package and 5 otherwise; an explicit id such as "999"
            // replaces the tid so the server fails to find it.
            intent.putExtra("order_id", id != null ? id : "" + screen.tid());
            intent.putExtra("type", screen.cls().getName().contains(".trunkline.") ? "4" : "5");
        }
        // setup runs create, start and resume, so the screen's detail request has already been
        // sent when this returns.
        return Robolectric.buildActivity(screen.cls(), intent).setup();
    }

    /**
     * Depth-first, in child order, returning the first LoadingLayout met, or null when the tree
     * has none.
     */
    private static LoadingLayout loading(View view) {
        if (view instanceof LoadingLayout) {
            return (LoadingLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LoadingLayout found = loading(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches only when every view on the path down is visible and a TextView holds exactly this
     * text; a hidden parent hides all its children, and a partial or substring match never counts.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the loading layout shows its content (0) or its error view (1). */
    private static View waitForState(Activity activity, int child) throws Exception {
        // The layout is found once from the decor view, and the same child is returned after the
        // wait so callers can search its content or click its retry.
        LoadingLayout layout = loading(activity.getWindow().getDecorView());
        Backend.waitFor(() -> layout.getChildAt(child).getVisibility() == View.VISIBLE);
        return layout.getChildAt(child);
    }

    private Intent nextStarted() {
        // Takes the oldest activity started and not yet taken, or null when none is left; tests
        // clear the queue before a click so the result belongs to that click.
        return shadowOf(app).getNextStartedActivity();
    }

    private void dial(Activity activity, int button, String phone) {
        // The phone button only opens a dialog; the call intent is started after the positive
        // button is pressed.
        activity.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number must come through unchanged as a tel: URI, e.g. a sendPhone of 13800138000
        // gives tel:13800138000.
        assertEquals("tel:" + phone, call.getDataString());
    }

    /** A screen's action: its button, whether a dialog asks first, the status it sends and the next screen. */
    private record Action(Screen screen, int button, boolean asks, int status, Class<? extends Activity> next) {
    }

    @Test
    public void eachActionReachesTheServerAndOpensTheNextScreen() throws Exception {
        // Each row gives the screen, the button pressed, whether a confirm dialog follows, the
        // status the server must report afterwards, and the screen expected next. The direct
        // wait-to-start screen appears twice: its start button sends 3, and its complete button
        // asks first, sends 5 and opens nothing. The two on-transport buttons send 4 and 5 and
        // both lead to the complete screen.
        Action[] actions = {
                new Action(SCREENS[0], R.id.bt_truck_line_confirm_order, false, 2, TruckLineWaitToStartActivity.class),
                new Action(SCREENS[1], R.id.wait_to_start_confirm_button, false, 3, TruckLineOnTransportActivity.class),
                new Action(SCREENS[2], R.id.truck_line_on_transport_confirm_button, false, 4, TruckLineCompleteActivity.class),
                new Action(SCREENS[5], R.id.confirm_receipt_btn, false, 2, ZhiFaOrderWaitToStartActivity.class),
                new Action(SCREENS[6], R.id.bt_start_transport, false, 3, ZhiFaOrderOnTransportActivity.class),
                new Action(SCREENS[6], R.id.bt_complete, true, 5, null),
                new Action(SCREENS[7], R.id.btn_update_lng_lat, false, 4, ZhiFaOrderCompleteActivity.class),
                new Action(SCREENS[7], R.id.btn_update_status, true, 5, ZhiFaOrderCompleteActivity.class),
        };
        for (Action action : actions) {
            String name = action.screen().cls().getSimpleName();
            // Runs before every action, and before is read only afterwards, so the expired pass is
            // compared with the status that stands once the server has been started.
            Backend.start();
            int before = status(action.screen().tid());
            // First with a token that expired after the detail loaded: login opens, nothing changes.
            for (boolean expired : new boolean[] {true, false}) {
                // The valid token is stored before opening so the detail loads; the token used for
                // the action is swapped in only after the content shows, so an expired token hits
                // the action request and not the load.
                SharedPrefUtils.getInstance().putString("login_token", token);
                ActivityController<? extends Activity> controller = open(action.screen(), null);
                Activity activity = controller.get();
                waitForState(activity, 0);
                SharedPrefUtils.getInstance().putString("login_token", expired ? "expired" : token);
                // Drops whatever the screen started while loading, so nextStarted returns what the
                // click started.
                shadowOf(app).clearNextStartedActivities();
                activity.findViewById(action.button()).performClick();
                if (action.asks()) {
                    ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
                }
                // Both passes end with the screen finishing: on expiry it closes for login,
                // otherwise it closes after the action.
                Backend.waitFor(activity::isFinishing);
                // On the expired pass the status must still equal before, which shows the rejected
                // request changed nothing; otherwise it must equal the action's status, e.g. 2
                // after confirming trunk transport 3.
                assertEquals(name, expired ? before : action.status(), status(action.screen().tid()));
                Intent next = nextStarted();
                if (expired) {
                    assertEquals(name, LoginActivity.class.getName(), next.getComponent().getClassName());
                } else if (action.next() == null) {
                    assertNull(name, next);
                } else {
                    assertEquals(name, action.next().getName(), next.getComponent().getClassName());
                    // The next screen must receive the same transport id as its order_id. It is
                    // then actually started from that intent and must reach its content, so a
                    // wrong extra fails here.
                    assertEquals(name, "" + action.screen().tid(), next.getStringExtra("order_id"));
                    ActivityController<? extends Activity> nextController = Robolectric.buildActivity(action.next(), next).setup();
                    waitForState(nextController.get(), 0);
                    nextController.destroy();
                }
                // Destroyed on both passes so the next pass, or the next action, opens a fresh
                // activity.
                controller.destroy();
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTrunkLineOrderRowOpensItsDetailWhoseCloseReloadsTheOnTransportScreen() throws Exception {
        // For the four trunk line screens, in SCREENS order, each row holds the list id, the view
        // inside a row that opens the order detail, and the TextView that shows the row's number.
        int[][] rows = {
                {R.id.lv_truck_line_order_list, R.id.ll_pick_up_list_item, R.id.tv_single_number},
                {R.id.wait_to_start_order_list_view, R.id.order_detail_look, R.id.item_t_order_truck_order_number},
                {R.id.truck_line_on_transport_order_list, R.id.truck_line_on_transport_order_item_details_text,
                        R.id.truck_line_on_transport_item_count_text},
                {R.id.list_order_info, R.id.img_more, R.id.order_info_num},
        };
        for (int i = 0; i < rows.length; i++) {
            String name = SCREENS[i].cls().getSimpleName();
            // The server's order list for the transport gives the expected row count and the order
            // at index 1, so each of these transports needs at least two orders.
            JSONArray orders = detail(SCREENS[i].tid()).getJSONArray("orderList");
            ActivityController<? extends Activity> controller = open(SCREENS[i], null);
            Activity activity = controller.get();
            View content = waitForState(activity, 0);
            ListView list = activity.findViewById(rows[i][0]);
            assertEquals(name, orders.length(), list.getAdapter().getCount());
            shadowOf(app).clearNextStartedActivities();
            // Row 1 is built straight from the adapter rather than from the laid-out list, and its
            // detail link is clicked. The intent must carry that row's orderId and the tid as
            // t_id.
            list.getAdapter().getView(1, null, list).findViewById(rows[i][1]).performClick();
            Intent next = nextStarted();
            assertEquals(name, SOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(name, orders.getJSONObject(1).getString("orderId"), next.getStringExtra("order_id"));
            assertEquals(name, "" + SCREENS[i].tid(), next.getStringExtra("t_id"));
            ActivityController<? extends Activity> detail = Robolectric.buildActivity(SOrderDetailsActivity.class, next).setup();
            String orderId = orders.getJSONObject(1).getString("orderId");
            // The detail's visible content must show the order id with an HH prefix.
            assertTrue(name, shows(waitForState(detail.get(), 0), "HH" + orderId));
            // deliveryNotification from /order/detail picks the expected text: 1 gives one word
            // and any other value the other.
            int notify = Backend.post(url + "/order/detail", "orderId=" + orderId + "&token=" + token)
                    .getJSONObject("data").getInt("deliveryNotification");
            assertEquals(name, notify == 1 ? "是" : "否",
                    ((TextView) detail.get().findViewById(R.id.tv_should_delivery)).getText().toString());
            detail.destroy();
            // After the detail closes, only the on-transport screen hides its content while it
            // reloads; the other three keep theirs shown. The wait that follows lets that reload
            // finish before the adapter is touched.
            assertEquals(name, activity instanceof TruckLineOnTransportActivity, content.getVisibility() != View.VISIBLE);
            waitForState(activity, 0);
            // Rows are numbered 01 to 09, then 10 on.
            CommonAdapter<Object> adapter = (CommonAdapter<Object>) list.getAdapter();
            // Ten copies of row 0 make positions 8 and 9 exist whatever the server sent; they show
            // the position plus one, the last padded one-digit number and the first two-digit one.
            adapter.updateData(Collections.nCopies(10, adapter.getItem(0)));
            for (int row : new int[] {8, 9}) {
                TextView number = adapter.getView(row, null, list).findViewById(rows[i][2]);
                assertEquals(name, row == 8 ? "09" : "10", number.getText().toString());
            }
            controller.destroy();
        }
    }

    @Test
    public void eachScreenShowsItsDetailAndItsPhoneButtonsAskThenDial() throws Exception {
        // Every screen, the order detail included, must show the transport's transportCode
        // somewhere in its visible content.
        for (Screen screen : SCREENS) {
            JSONObject data = detail(screen.tid());
            ActivityController<? extends Activity> controller = open(screen, null);
            Activity activity = controller.get();
            View content = waitForState(activity, 0);
            assertTrue(screen.cls().getSimpleName(), shows(content, data.getString("transportCode")));
            if (screen.send() != 0) {
                shadowOf(app).clearNextStartedActivities();
                activity.findViewById(screen.send()).performClick();
                // Cancelling the first dialog with the negative button must start nothing; only
                // then are both buttons dialled through the positive button.
                ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
                assertNull(screen.cls().getSimpleName(), nextStarted());
                dial(activity, screen.send(), data.getString("sendPhone"));
                dial(activity, screen.receive(), data.getString("receivePhone"));
            }
            controller.destroy();
        }
    }

    @Test
    public void offlineOr400ShowsTheErrorStateAndRetryLoadsAgain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after each offline launch.
        NetworkInfo online = manager.getActiveNetworkInfo();
        for (Screen screen : SCREENS) {
            String name = screen.cls().getSimpleName();
            // A null active network makes the screen see itself as offline for this launch.
            shadowOf(manager).setActiveNetworkInfo(null);
            ActivityController<? extends Activity> controller = open(screen, null);
            // Offline, the screen must reach its error view and show the offline toast. The first
            // child of that view is clicked as the retry once the network is back, and it must
            // load the content.
            View error = waitForState(controller.get(), 1);
            assertEquals(name, "网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());
            shadowOf(manager).setActiveNetworkInfo(online);
            ((ViewGroup) error).getChildAt(0).performClick();
            waitForState(controller.get(), 0);
            controller.destroy();
        }
        // Apart from the offline ones: the two on-transport screens load again in onResume, and that
        // second answer comes late and toasts again.
        for (Screen screen : SCREENS) {
            String name = screen.cls().getSimpleName();
            // The id 999 reaches the server as an unknown transport or order; every screen must
            // show the error view and toast the server's message naming that id.
            ActivityController<? extends Activity> controller = open(screen, "999");
            waitForState(controller.get(), 1);
            assertEquals(name, "运输单或订单不存在: 999", ShadowToast.getTextOfLatestToast());
            // In the error state the loading layout itself must take clicks.
            assertTrue(name, loading(controller.get().getWindow().getDecorView()).isClickable());
            controller.destroy();
        }
    }

    @Test
    public void anUnknownTokenClosesTheScreenAndOpensLogin() throws Exception {
        for (Screen screen : SCREENS) {
            // The stored token is one the server does not know, so the first detail request is
            // rejected. The screen must finish and start login with no button pressed.
            SharedPrefUtils.getInstance().putString("login_token", "expired");
            shadowOf(app).clearNextStartedActivities();
            ActivityController<? extends Activity> controller = open(screen, null);
            Backend.waitFor(controller.get()::isFinishing);
            assertEquals(screen.cls().getSimpleName(), LoginActivity.class.getName(),
                    nextStarted().getComponent().getClassName());
            controller.destroy();
        }
    }
}
