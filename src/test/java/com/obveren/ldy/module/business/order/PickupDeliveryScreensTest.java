/*
 * Drives each transport screen and single-order screen under Robolectric against the server from
 * StandInServer, checking what a screen shows against the server's own API answers. Screens are
 * described by the Screen table. start builds an activity and records its controller so destroy
 * can tear it down. shown waits for the transport code and compares it with
 * /order/transportDetail, and follow starts whatever activity the app asked for last. Each test
 * logs in first, and api sends that token with every request. status and orderStatus read server
 * state back after a screen's action.
 */
package com.obveren.ldy.module.business.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.model.tipei.TiPeiDetails.DataEntity.OrderListEntity;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.module.business.order.s.SOrderCompleteActivity;
import com.obveren.ldy.module.business.order.s.SOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.s.SOrderOnTransportActivity2;
import com.obveren.ldy.module.business.order.s.SOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.t.TOrderCompleteActivity;
import com.obveren.ldy.module.business.order.t.TOrderOnTransportActivity;
import com.obveren.ldy.module.business.order.t.TOrderWaitConfirmActivity;
import com.obveren.ldy.module.business.order.t.TOrderWaitToStartActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backend.StandInServer;

/**
 * The pick-up/delivery transport screens (order/t) and the single-order screens (order/s) against
 * the stand-in server: each screen's action, then the error states, expired login and phone buttons
 * they all share.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupDeliveryScreensTest {

    /** A screen: its class, the view showing the transport code, its retry button, how its phone is reached, its extras. */
    private static final class Screen {
        final Class<? extends Activity> cls;
        /**
         * View ids: code is the TextView that shown compares with the server's transportCode, and
         * retry is the button tapped to reload after an error.
         */
        final int code;
        final int retry;
        /**
         * Brings up the screen's call dialog, either by a direct button (click) or through a
         * title-bar popup (popup).
         */
        final Consumer<Activity> call;
        /**
         * Flat key/value pairs: even indices are keys and each following odd index is its value,
         * e.g. order_id, 1, type, 2.
         */
        final String[] extras;

        Screen(Class<? extends Activity> cls, int code, int retry, Consumer<Activity> call, String... extras) {
            this.cls = cls;
            this.code = code;
            this.retry = retry;
            this.call = call;
            this.extras = extras;
        }

        /**
         * Scans only even indices and returns null when the key is absent; detail and shown use a
         * null t_id to tell a transport screen from a single-order screen.
         */
        String extra(String key) {
            for (int i = 0; i < extras.length; i += 2) {
                if (extras[i].equals(key)) {
                    return extras[i + 1];
                }
            }
            return null;
        }
    }

    // Transports 1 (type 2, status 1), 10 (3, 2), 18 (3, 3, order 1033), 5 (2, 4, orders 1009-1011), 17 (2, 3, orders 1030-1032).
    private static final Screen[] SCREENS = {
            new Screen(TOrderWaitConfirmActivity.class, R.id.transport_code, R.id.retry, click(R.id.call), "order_id", "1", "type", "2"),
            new Screen(TOrderWaitToStartActivity.class, R.id.tv_transport_code, R.id.error_retry, click(R.id.iv_phone), "order_id", "10", "type", "3"),
            new Screen(TOrderOnTransportActivity.class, R.id.tv_transport_code, R.id.btn_reload, click(R.id.iv_phone), "order_id", "18", "type", "3"),
            new Screen(TOrderCompleteActivity.class, R.id.text_transport_code, R.id.btn_reload, click(R.id.img_btn_call), "order_id", "5", "type", "2"),
            new Screen(SOrderWaitConfirmActivity.class, R.id.tv_transport_code, R.id.btn_retry,
                    popup(R.id.btn_confirm, R.id.tv_contact), "order_id", "1001", "t_id", "1", "type", "2"),
            new Screen(SOrderOnTransportActivity.class, R.id.s_order_transport_order_number, R.id.btn_reload,
                    popup(R.id.common_title_bar_more_btn, R.id.contact), "order_id", "1033", "t_id", "18", "type", "3"),
            new Screen(SOrderOnTransportActivity2.class, R.id.tv_s_order_on_transport_code, R.id.btn_back,
                    popup(R.id.btn_base_toolbar_contact, R.id.tv_popup_contact), "order_id", "1031", "t_id", "17", "type", "2"),
            new Screen(SOrderCompleteActivity.class, R.id.transportCodeText, R.id.retryButton,
                    popup(R.id.btn_right, R.id.popupPhoneText), "order_id", "1010", "t_id", "5", "type", "2"),
    };

    /**
     * Its shadow records the activities the app started and the popup windows it showed, which
     * follow, popup and the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, including screens opened through follow, so that destroy
     * can close each one after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set before each test by logIn and sent at the front of every api form.
     */
    private String token;

    private static Consumer<Activity> click(int id) {
        return a -> a.findViewById(id).performClick();
    }

    /** Opens the screen's contact popup with its title button, then taps the contact line. */
    private static Consumer<Activity> popup(int button, int contact) {
        // The title-button click has to show the popup before the second step reads the
        // application's latest popup window to find the contact line.
        return a -> {
            a.findViewById(button).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(contact).performClick();
        };
    }

    @Before
    public void logIn() throws Exception {
        // The expired-login test later overwrites the stored login_token, so that test does not
        // rely on this value.
        token = Backend.login();
    }

    @After
    public void destroy() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    private JSONObject api(String path, String form) throws Exception {
        // Posts the token first and then the form, e.g. path /order/detail with form orderId=1001
        // sends token=…&orderId=1001, and returns the parsed JSON answer.
        return Backend.post(StandInServer.start().url() + path, "token=" + token + "&" + form);
    }

    /** What the server holds for the screen: the transport, or the order of a single-order screen. */
    private JSONObject detail(Screen s) throws Exception {
        // A transport screen sends its order_id as tid (SCREENS[0] posts tid=1), while a
        // single-order screen sends orderId (SCREENS[4] posts orderId=1001).
        return s.extra("t_id") == null
                ? api("/order/transportDetail", "tid=" + s.extra("order_id")).getJSONObject("data")
                : api("/order/detail", "orderId=" + s.extra("order_id")).getJSONObject("data");
    }

    /** The transport's status, as the mission or record list shows it. */
    private int status(int tId) throws Exception {
        // Asks each list for one row after lastFlag tId-1, e.g. tId 10 sends lastFlag=9&limit=1.
        // The uncompleted list is tried first, then the completed one. The first row counts only
        // if its tId matches, and 0 is returned when neither list matches.
        for (String list : new String[]{"/order/uncompletedlist", "/order/completedlist"}) {
            JSONArray page = api(list, "lastFlag=" + (tId - 1) + "&limit=1").getJSONObject("data").getJSONArray("list");
            if (page.length() > 0 && page.getJSONObject(0).getInt("tId") == tId) {
                return page.getJSONObject(0).getInt("status");
            }
        }
        return 0;
    }

    /**
     * row indexes the transport's orderList, so orderStatus(17, 2) reads the third order of
     * transport 17.
     */
    private int orderStatus(int tId, int row) throws Exception {
        return api("/order/transportDetail", "tid=" + tId).getJSONObject("data").getJSONArray("orderList")
                .getJSONObject(row).getInt("orderStatus");
    }

    /**
     * Matches on the exact class, so shown fails with an AssertionError naming the class for any
     * activity that is not in SCREENS.
     */
    private Screen screen(Class<?> cls) {
        for (Screen s : SCREENS) {
            if (s.cls == cls) {
                return s;
            }
        }
        throw new AssertionError(cls);
    }

    private Activity start(Class<? extends Activity> cls, Intent intent) {
        // setup runs the activity through create, start and resume. The controller is kept so that
        // destroy closes it after the test.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the screen with its extras, the order id replaced when one is given. */
    private Activity start(Screen s, String orderId) {
        // A null orderId keeps the table's values. "9999" replaces only order_id and leaves t_id
        // and type as they are, which gives the not-found case.
        Intent intent = new Intent(app, s.cls);
        for (int i = 0; i < s.extras.length; i += 2) {
            intent.putExtra(s.extras[i], s.extras[i].equals("order_id") && orderId != null ? orderId : s.extras[i + 1]);
        }
        return start(s.cls, intent);
    }

    /** Waits until the screen shows the transport code the server holds. */
    private Activity shown(Activity a) throws Exception {
        // For single-order screens the transport id comes from the intent's t_id, and for
        // transport screens from order_id. So SOrderCompleteActivity (t_id 5) is checked against
        // transport 5's code. waitFor blocks until the code view is shown.
        Screen s = screen(a.getClass());
        TextView code = a.findViewById(s.code);
        Backend.waitFor(code::isShown);
        assertEquals(api("/order/transportDetail", "tid=" + a.getIntent().getStringExtra(s.extra("t_id") == null ? "order_id" : "t_id"))
                .getJSONObject("data").getString("transportCode"), code.getText().toString());
        return a;
    }

    /** Starts the screen that the app opened last, with the intent it put, and waits for its details. */
    private Activity follow(Class<? extends Activity> cls) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following one. The new screen starts from that intent, so its extras are exactly what
        // the app put.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return shown(start(cls, next));
    }

    private static View row(Activity a, int list, int position) {
        // Asks the adapter for a fresh view with nothing to recycle, so changes made through order
        // or set show up without reloading the screen.
        ListView listView = a.findViewById(list);
        return listView.getAdapter().getView(position, null, listView);
    }

    /** The order in a transport screen's list row. */
    private static OrderListEntity order(Activity a, int list, int position) {
        // Returns the adapter's own item, so changing it changes the rows that row builds
        // afterwards.
        return (OrderListEntity) ((ListView) a.findViewById(list)).getAdapter().getItem(position);
    }

    /** Sets a field of an entity read from an answer, as an answer holding that value would. */
    private static void set(Object entity, String field, Object value) throws Exception {
        // getDeclaredField looks only at the entity's own class; a field declared in a superclass
        // throws NoSuchFieldException.
        java.lang.reflect.Field f = entity.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(entity, value);
    }

    /** Taps the positive button of the dialog shown last. */
    private static void confirm() {
        // button1 is the positive button of a platform AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /**
     * Compares through String.valueOf, so an int extra 6 and a string "6" both match "6". A
     * missing key gives "null" and fails with the key as the message.
     */
    private static void assertExtras(Intent intent, String... extras) {
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
    }

    @Test
    public void waitConfirmConfirmsAndOpensWaitToStart() throws Exception {
        // Confirming should finish the screen, move transport 1 to status 2 and open the
        // wait-to-start screen with the same order_id and type.
        Activity a = shown(start(SCREENS[0], null));
        a.findViewById(R.id.confirm).performClick();
        Backend.waitFor(a::isFinishing);
        assertEquals(2, status(1));
        assertExtras(follow(TOrderWaitToStartActivity.class).getIntent(), "order_id", "1", "type", "2");
    }

    @Test
    public void waitToStartStartsAndOpensOnTransport() throws Exception {
        Activity a = shown(start(SCREENS[1], null));
        // Goods with no packing name are shown as having none.
        set(order(a, R.id.listView, 0).getGoods().get(0), "packingName", null);
        assertEquals("服装 无包装 6件等...", ((TextView) row(a, R.id.listView, 0).findViewById(R.id.tv_tag)).getText().toString());
        // Starting transport 10 should move it to status 3 and open the on-transport screen with
        // the same extras.
        a.findViewById(R.id.btn_start).performClick();
        Backend.waitFor(a::isFinishing);
        assertEquals(3, status(10));
        assertExtras(follow(TOrderOnTransportActivity.class).getIntent(), "order_id", "10", "type", "3");
    }

    @Test
    public void onTransportCompletesAnOrderAndReloadsWhenItsDetailCloses() throws Exception {
        Activity a = shown(start(SCREENS[2], null));
        // Row 0 of transport 18 is order 1033, and completing it needs the confirm dialog
        // accepted.
        row(a, R.id.listView, 0).findViewById(R.id.btn_complete).performClick();
        confirm();
        // The server is read only after the app has started the order screen, which happens once
        // the completion answer has arrived.
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(6, orderStatus(18, 0));
        assertEquals(4, status(18));
        Activity done = follow(SOrderCompleteActivity.class);
        assertExtras(done.getIntent(), "order_status", "6", "order_id", "1033", "t_id", "18", "type", "3");
        // Closing the order screen brings the transport screen back, and the wait holds until the
        // reloaded row hides its complete button.
        done.findViewById(R.id.btn_left).performClick();
        Backend.waitFor(() -> row(a, R.id.listView, 0).findViewById(R.id.btn_complete).getVisibility() == View.GONE);
        // The header follows the reloaded orders, none of which is under way any more.
        assertEquals("已完成", ((TextView) a.findViewById(R.id.tv_status)).getText().toString());
        // An order in a status that has no screen opens none.
        set(order(a, R.id.listView, 0), "orderStatus", 5);
        row(a, R.id.listView, 0).findViewById(R.id.ll_container).performClick();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void completeOpensEachOrderInItsFinalStatus() throws Exception {
        // Rows 0 to 2 of transport 5 are orders 1009 to 1011, so row k should open with
        // order_status 6+k and the matching status text.
        Activity a = shown(start(SCREENS[3], null));
        String[] texts = {"提货完成", "退货", "货物放空"};
        for (int k = 0; k < 3; k++) {
            row(a, R.id.lv_goods_details, k).findViewById(R.id.img_btn_status).performClick();
            Activity order = follow(SOrderCompleteActivity.class);
            assertExtras(order.getIntent(), "order_status", String.valueOf(6 + k), "order_id", String.valueOf(1009 + k), "t_id", "5");
            assertEquals(texts[k], ((TextView) order.findViewById(R.id.statusText)).getText().toString());
        }
        // An order with an empty goods list shows no goods.
        order(a, R.id.lv_goods_details, 0).getGoods().clear();
        assertEquals("", ((TextView) row(a, R.id.lv_goods_details, 0).findViewById(R.id.text_goods_details)).getText().toString());
    }

    @Test
    public void orderWaitConfirmOpensFromItsTransportRow() throws Exception {
        Activity t = shown(start(SCREENS[0], null));
        row(t, R.id.order_list, 0).findViewById(R.id.wrapper).performClick();
        Activity a = follow(SOrderWaitConfirmActivity.class);
        assertExtras(a.getIntent(), "order_id", "1001", "t_id", "1", "type", "2");
        // The goods number is checked as a literal, and the sender is checked against the order
        // detail the server returns.
        JSONObject order = detail(SCREENS[4]);
        assertEquals("HH1001", ((TextView) a.findViewById(R.id.tv_goods_number)).getText().toString());
        assertEquals(order.getString("sendPeople"), ((TextView) a.findViewById(R.id.tv_people)).getText().toString());
    }

    @Test
    public void deliveryIsDeliveredOrReturned() throws Exception {
        // Pairs each action button with the order status it should leave: the delivered button
        // with 6 and the return button with 7.
        int[][] cases = {{R.id.s_order_transport_delivered, 6}, {R.id.s_order_transport_return, 7}};
        for (int[] c : cases) {
            // Runs again before each case, because both cases act on order 1033, the same row 0 of
            // transport 18.
            Backend.start();
            Activity t = shown(start(SCREENS[2], null));
            row(t, R.id.listView, 0).findViewById(R.id.ll_container).performClick();
            Activity a = follow(SOrderOnTransportActivity.class);
            a.findViewById(c[0]).performClick();
            confirm();
            Backend.waitFor(a::isFinishing);
            assertEquals(c[1], orderStatus(18, 0));
            assertEquals(4, status(18));
            assertExtras(follow(SOrderCompleteActivity.class).getIntent(), "order_status", String.valueOf(c[1]), "order_id", "1033");
        }
    }

    @Test
    public void pickupIsPickedUpOrEmpty() throws Exception {
        // Transport 17 has no SCREENS entry as a transport, so its intent is built here. Rows 1
        // and 2 are orders 1031 and 1032.
        Activity t = shown(start(TOrderOnTransportActivity.class,
                new Intent(app, TOrderOnTransportActivity.class).putExtra("order_id", "17").putExtra("type", "2")));
        // Each case is a row, the button tapped and the status expected: 6 for the complete button
        // and 8 for the alternative.
        int[][] cases = {{1, R.id.btn_s_order_on_transport_complete, 6}, {2, R.id.btn_s_order_on_transport_complete_alt, 8}};
        for (int[] c : cases) {
            row(t, R.id.listView, c[0]).findViewById(R.id.ll_container).performClick();
            Activity a = follow(SOrderOnTransportActivity2.class);
            // A pick-up shows the sender, under the sender's label.
            assertEquals("发货人", ((TextView) a.findViewById(R.id.tv_s_order_on_transport_company)).getText().toString());
            a.findViewById(c[1]).performClick();
            confirm();
            Backend.waitFor(a::isFinishing);
            assertEquals(c[2], orderStatus(17, c[0]));
            assertExtras(follow(SOrderCompleteActivity.class).getIntent(), "order_status", String.valueOf(c[2]), "t_id", "17");
        }
        // The transport's status 4 is checked only once both rows have been acted on.
        assertEquals(4, status(17));
    }

    @Test
    public void offlineOr400ShowsTheErrorStateAndRetryReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that each screen can go back online before its retry tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (Screen s : SCREENS) {
            // With no active network a screen should show its retry view and the network toast
            // straight away, without waiting.
            shadowOf(cm).setActiveNetworkInfo(null);
            Activity a = start(s, null);
            assertTrue(s.cls.getSimpleName(), a.findViewById(s.retry).isShown());
            assertEquals("网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());
            shadowOf(cm).setActiveNetworkInfo(online);
            a.findViewById(s.retry).performClick();
            shown(a);
        }
        // Apart from the offline ones: TOrderOnTransportActivity's second answer comes late and toasts again.
        for (Screen s : SCREENS) {
            // An order id the server does not know should bring up the retry view and the server's
            // not-found message as a toast.
            Activity refused = start(s, "9999");
            Backend.waitFor(refused.findViewById(s.retry)::isShown);
            assertEquals("运输单或订单不存在: 9999", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anExpiredLoginClosesTheScreenAndOpensLogin() throws Exception {
        SharedPrefUtils.getInstance().putString("login_token", "expired");
        for (Screen s : SCREENS) {
            Activity a = start(s, null);
            // TOrderOnTransportActivity loads in initListener and again in onResume: each answer opens login.
            int loads = s.cls == TOrderOnTransportActivity.class ? 2 : 1;
            // A one-element array so the lambda can count. Each poll drains every started intent,
            // and each one must be LoginActivity, until the count reaches the expected number of
            // loads.
            int[] logins = {0};
            Backend.waitFor(() -> {
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; logins[0]++) {
                    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                }
                return logins[0] == loads;
            });
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void phoneButtonsAskThenDial() throws Exception {
        for (Screen s : SCREENS) {
            Activity a = shown(start(s, null));
            JSONObject d = detail(s);
            // Single-order screens of a type other than "2" dial receivePhone, e.g.
            // SOrderOnTransportActivity with type 3. Transport screens and type "2" orders dial
            // sendPhone.
            String phone = d.getString(s.extra("t_id") != null && !"2".equals(s.extra("type")) ? "receivePhone" : "sendPhone");
            s.call.accept(a);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("您确定拨打电话给" + phone + "吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            // Nothing is dialled until the dialog's positive button is tapped.
            assertNull(shadowOf(app).peekNextStartedActivity());
            confirm();
            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(s.cls.getSimpleName(), Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + phone, call.getDataString());
        }
    }
}
