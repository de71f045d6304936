/*
 * Shows one trunk-line transport order that is waiting for confirmation, and lets the user confirm
 * it. initListener reads the order id and type from the launching intent. loadOrderData then posts
 * them, along with the saved login token, to the detail endpoint and parses the reply with Gson
 * into a TruckLine. On status 200, showData fills the header fields and builds two list adapters,
 * one for the pickup orders and one for the fees. The confirm button posts status "2" to the
 * operate endpoint, and on success the screen moves to the wait-to-start route. Both requests
 * treat status 401 the same way: they post a close event, open the login route, finish, and post a
 * login-invalid event.
 */
package com.obveren.ldy.module.business.order.trunkline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.truckline.TruckLine;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.PhoneUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.widget.MyListView;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 干线订单待确认界面
 */
public class TruckLineWaitConfirmActivity extends BaseActivity implements
        View.OnClickListener {
    // 标题
    private TextView titleView;
    // 返回
    private Button backButton;
    // 提货单
    List<TruckLine.DataEntity.OrderListEntity> orderList;
    // 费用
    List<TruckLine.DataEntity.FeeInfoEntity> feeList;
    // 提货单列表的适配器
    private CommonAdapter<TruckLine.DataEntity.OrderListEntity> orderAdapter;
    // 费用列表的适配器
    private CommonAdapter<TruckLine.DataEntity.FeeInfoEntity> feeAdapter;
    // 提货单号
    private TextView transportCodeView;
    // 发货时间
    private TextView sendTimeView;
    // 要求到货时间
    private TextView receiveTimeView;
    // 封条号
    private TextView sealsView;
    //发货仓
    private TextView sendStationView;
    //发货联系人
    private TextView sendContactView;
    // 发货人电话
    private TextView sendPhoneView;
    //电话的事件
    private ImageView sendCallIcon;
    // 发货地址
    private TextView sendAddressView;

    //收货仓
    private TextView receiveStationView;
    //收货联系人
    private TextView receiveContactView;
    // 收货人电话
    private TextView receivePhoneView;
    //电话的事件
    private ImageView receiveCallIcon;
    // 收货地址
    private TextView receiveAddressView;
    // 备注
    private TextView remarkView;
    // 提货单列表
    private MyListView orderListView;
    // 费用列表
    private MyListView feeListView;
    // 支付方式
    private TextView payTypeView;
    // 按钮
    private Button confirmButton;
    // 刷新按钮
    private Button retryButton;
    // 订单id
    String orderId;
    /**
     * Both requests send this as the type parameter. initListener checks only orderId, while both
     * retry handlers also require this value to be non-empty.
     */
    String orderType;
    // 加载进度条
    AlertDialog progressDialog;
    /**
     * Switches between the loading, content and error states. It is made clickable after an error
     * so a tap reloads, and unclickable once content shows so taps on the content do not reload.
     */
    LoadingLayout loadingLayout;
    /**
     * Holds the last successful detail response, set in showData. The two call icons read their
     * phone numbers from it.
     */
    private TruckLine truckLine;

    /**
     * Only sets the layout; the order id and type come from getIntent in initListener instead.
     * Every findViewById in initView and loadData depends on this layout being set first.
     */
    @Override
    protected void initExtras(Bundle extras) {
        setContentView(R.layout.activity_truck_line_order_ensure);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.load);
        transportCodeView = (TextView) findViewById(R.id.tv_pick_up_code);
        sendTimeView = (TextView) findViewById(R.id.tv_send_time);
        receiveTimeView = (TextView) findViewById(R.id.tv_truck_line_receive_time);
        sealsView = (TextView) findViewById(R.id.tv_truck_line_seals);
        sendStationView = (TextView) findViewById(R.id.tv_send_centre);
        sendContactView = (TextView) findViewById(R.id.tv_send_man_name);
        sendPhoneView = (TextView) findViewById(R.id.tv_send_man_phone);
        sendCallIcon = (ImageView) findViewById(R.id.iv_send_call_phone);
        sendAddressView = (TextView) findViewById(R.id.tv_send_address);

        receiveStationView = (TextView) findViewById(R.id.tv_receive_centre);
        receiveContactView = (TextView) findViewById(R.id.tv_receive_man_name);
        receivePhoneView = (TextView) findViewById(R.id.tv_receive_man_phone);
        receiveCallIcon = (ImageView) findViewById(R.id.iv_receive_call_phone);
        receiveAddressView = (TextView) findViewById(R.id.tv_receive_address);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        orderListView = (MyListView) findViewById(R.id.lv_truck_line_order_list);
        feeListView = (MyListView) findViewById(R.id.lv_truck_line_fee_list);
        payTypeView = (TextView) findViewById(R.id.tv_pay_type);
        confirmButton = (Button) findViewById(R.id.bt_truck_line_confirm_order);
        // onClick handles this listener by view id, together with the two call icons and the back
        // button registered in loadData.
        confirmButton.setOnClickListener(this);
        sendCallIcon.setOnClickListener(this);
        receiveCallIcon.setOnClickListener(this);
        // 刷新点击事件
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail endpoint needs both values. If either is missing, the screen shows a
                // toast and closes instead of retrying.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    // 网络请求
                    loadOrderData();
                }
            }
        });
        retryButton = (Button) findViewById(R.id.retry);
        // Repeats the tap handler on loadingLayout, so both the retry button and a tap on the
        // error area start the same reload.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    // 网络请求
                    loadOrderData();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // 显示加载状态
        loadingLayout.showLoading();
        // The loading state is already showing, so each exit path below either finishes the screen
        // or starts the request that replaces that state.
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            // Only orderId is validated on first load; an empty orderType still leads to
            // loadOrderData.
            if (TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadOrderData();
            }
        }
    }

    /**
     * Only sets up the top bar. The detail request is started from initListener, not here.
     */
    @Override
    protected void loadData() {
        titleView = (TextView) findViewById(R.id.tv_center_title);
        backButton = (Button) findViewById(R.id.bt_top_bar_back);
        titleView.setText(R.string.truck_line_order_wait_ensure_title);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                finish();
                break;
            case R.id.bt_truck_line_confirm_order:
                confirmOrder();
                break;
            // The phone number is read through truckLine, which showData assigns after the first
            // successful load.
            case R.id.iv_send_call_phone:
                // 拨打发货人电话
                PhoneUtils.callPhone(context, truckLine.getData().getSendPhone());
                break;
            case R.id.iv_receive_call_phone:
                // 拨打收货人电话
                PhoneUtils.callPhone(context, truckLine.getData().getReceivePhone());
                break;

        }
    }

    /**
     * 加载详情数据
     */
    final void loadOrderData() {

        // The detail request is keyed by tid, and the token defaults to an empty string when no
        // login_token has been stored.
        Map<String, String> params = new HashMap<>();
        params.put("tid", orderId);
        params.put("type", orderType);
        //  登录token
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);
        // The callback reports failure, success, and a network check. The check shows the error
        // state when offline and returns its availability result to HttpClient.
        HttpClient.send(ApiUrls.transportDetailUrl, params,
                new HttpCallback<String>() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                        // A transport failure leaves the layout clickable in its error state, so
                        // the next tap calls loadOrderData again.
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        try {
                            TruckLine t = gson.fromJson(response, TruckLine.class);
                            // Only 200, 400 and 401 are handled. Any other status changes nothing,
                            // so the layout stays in whatever state it was in.
                            if (200 == t.getStatus()) {
                                // Clickability is turned off before the content shows, so tapping
                                // the populated screen does not trigger the reload listener.
                                loadingLayout.setClickable(false);
                                loadingLayout.showContent();
                                // These fields must be assigned before showData, because the
                                // adapters it creates are built from orderList and feeList, not
                                // from t.
                                orderList = t.getData().getOrderList();
                                feeList = t.getData().getFeeInfo();
                                showData(t);
                            } else if (400 == t.getStatus()) {
                                // 网络正常，但是内容有问题，可以点击重新加载
                                loadingLayout.setClickable(true);
                                loadingLayout.showError();
                                ToastUtils.showToast(getApplicationContext(), t.getMsg());
                            } else if (401 == t.getStatus()) {
                                // token 失效
                                ToastUtils.showToast(context, "登录失效，请重新登录");
                                // The session sequence is: post EventClose, start the login route,
                                // finish this screen, then post EventLoginInvalid. confirmOrder
                                // repeats this same order.
                                EventBus.getDefault().post(
                                        new EventClose(
                                                1000));
                                Router
                                        .build("activity://login")
                                        .start();
                                finish();
                                EventBus.getDefault().post(
                                        new EventLoginInvalid(
                                                true));
                            }
                        } catch (Exception e) {
                            // Any exception lands here and closes the screen. Examples are
                            // malformed JSON, a null t when Gson gets empty input, or a null
                            // getData().
                            e.printStackTrace();
                            ToastUtils.showToast(context, "数据异常，请稍后重试");
                            finish();
                        }
                    }

                    @Override
                    public boolean check(Request request, Context context) {
                        // The outer activity's context is used rather than the context parameter
                        // for both the availability check and the toast.
                        boolean isNetwear = NetworkUtils.isNetworkAvailable(TruckLineWaitConfirmActivity.this.context);
                        if (!isNetwear) {
                            ToastUtils.showToast(TruckLineWaitConfirmActivity.this.context, "网络连接失败，请检查一下网络设置");
                            // 显示失败加载状态
                            loadingLayout.showError();
                        }
                        return isNetwear;
                    }
                }, context);
    }

    /**
     * Called on every successful load, so both adapters are rebuilt from scratch each time rather
     * than updated.
     */
    private void showData(final TruckLine t) {
        truckLine = t;
        //提货订单列表
        orderAdapter = new CommonAdapter
                <TruckLine.DataEntity.OrderListEntity>(context, R.layout.item_truck_lines, orderList) {
            @Override
            protected void convert(ViewHolder viewHolder, final TruckLine.DataEntity.OrderListEntity entity) {
                //编号排序
                if (viewHolder.getPosition() < 9) {
                    viewHolder.setText(R.id.tv_single_number, "0" + (viewHolder.getPosition() + 1));
                } else {
                    viewHolder.setText(R.id.tv_single_number, (viewHolder.getPosition() + 1) + "");
                }
                //提货单号
                viewHolder.setText(R.id.tv_pick_up_code, entity.getOrderCode());

                // Only the first goods entry is shown. When there are more entries, the text gets
                // "等..." appended instead of listing them.
                List<TruckLine.DataEntity.OrderListEntity.GoodsEntity> goods = entity.getGoods();
                if (goods != null && !goods.isEmpty()) {
                    TruckLine.DataEntity.OrderListEntity.GoodsEntity goodsEntity = goods.get(0);
                    // A null name becomes an empty string here, so the later empty-name branches
                    // receive "" and not null.
                    String goodsName = goodsEntity.getName() == null ? "" : goodsEntity.getName();
                    // The suffix "包装" is appended only to a packing name; with none goodsPackage
                    // stays empty and the "无包装" branches below are taken.
                    String goodsPackage = TextUtils.isEmpty(goodsEntity.getPackingName()) ? "" : goodsEntity.getPackingName() + "包装";
                    // The count is joined with the unit. For example, a num of 3 gives "3件".
                    String goodsNum = goodsEntity.getNum() + "件";
                    // Eight cases come from: one entry or several, packing name present or not,
                    // and name of up to four characters or longer. Example: name "电子产品配件", packing
                    // "纸箱", num 3, one entry gives "电子产品 纸箱包装 3件".
                    if (goods.size() == 1) {// 只有一条商品
                        if (TextUtils.isEmpty(goodsPackage)) {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                viewHolder.setText(R.id.tv_goods_name, goodsName + " 无包装 " + goodsNum);
                            } else {
                                // Names longer than four chars are cut to their first four UTF-16
                                // units. Shorter or equal names are shown whole.
                                if (goodsName.length() <= 4) {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName + " 无包装 " + goodsNum);
                                } else {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName.substring(0, 4) + " 无包装 " + goodsNum);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                viewHolder.setText(R.id.tv_goods_name, goodsName + " " + goodsPackage + " " + goodsNum);
                            } else {
                                if (goodsName.length() <= 4) {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName + " " + goodsPackage + " " + goodsNum);
                                } else {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName.substring(0, 4) + " " + goodsPackage + " " + goodsNum);
                                }
                            }
                        }
                    } else {// 多个条商品
                        // Uses the same formatting as the single-entry branch, with "等..." added
                        // after the count to mark that more goods exist.
                        if (TextUtils.isEmpty(goodsPackage)) {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                viewHolder.setText(R.id.tv_goods_name, goodsName + " 无包装 " + goodsNum + "等...");
                            } else {
                                if (goodsName.length() <= 4) {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName + " 无包装 " + goodsNum + "等...");
                                } else {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName.substring(0, 4) + " 无包装 " + goodsNum + "等...");
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                viewHolder.setText(R.id.tv_goods_name, goodsName + " " + goodsPackage + " " + goodsNum + "等...");
                            } else {
                                if (goodsName.length() <= 4) {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName + " " + goodsPackage + " " + goodsNum + "等...");
                                } else {
                                    viewHolder.setText(R.id.tv_goods_name, goodsName.substring(0, 4) + " " + goodsPackage + " " + goodsNum + "等...");
                                }
                            }
                        }
                    }
                } else {
                    // An order with a null or empty goods list shows an empty goods line.
                    viewHolder.setText(R.id.tv_goods_name, "");
                }

                // A tap on the row opens the order route. It passes this row's order id as a
                // string under order_id, and this transport's id under t_id.
                viewHolder.setOnClickListener(R.id.ll_pick_up_list_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteRequest r = Router
                                .build("activity://t_order_complete_truck_line_s");
                        r.putExtra("order_id", entity.getOrderId() + "");
                        r.putExtra("t_id", orderId);
                        r.start();
                    }
                });
            }
        };
        orderListView.setAdapter(orderAdapter);
        //费用列表
        feeAdapter = new CommonAdapter<TruckLine.DataEntity.FeeInfoEntity>(context, R.layout.item_fee_info, feeList) {
            @Override
            protected void convert(ViewHolder viewHolder, TruckLine.DataEntity.FeeInfoEntity entity) {
                // Stripes the fee rows: even positions, starting with the first row, get #F6F6F7,
                // and odd positions get white.
                if (viewHolder.getPosition() % 2 == 0) {
                    viewHolder.setBackgroundColor(R.id.ll_fee_info_item, Color.parseColor("#F6F6F7"));
                } else {
                    viewHolder.setBackgroundColor(R.id.ll_fee_info_item, Color.parseColor("#FFFFFF"));
                }
                // Each fee row shows only its name and value. The value is turned into text by
                // string concatenation.
                viewHolder.setText(R.id.tv_fee_name, entity.getName());
                viewHolder.setText(R.id.tv_fee_number, entity.getValue() + "");
            }
        };
        feeListView.setAdapter(feeAdapter);
        //提货单号
        transportCodeView.setText(t.getData().getTransportCode());
        //到货时间
        receiveTimeView.setText(t.getData().getReceiveTime());
        // The header fields are copied from the response as they are, with no formatting or null
        // substitution.
        sealsView.setText(t.getData().getSeals());
        sendStationView.setText(t.getData().getSendStieName());
        sendContactView.setText(t.getData().getSendPeople());
        sendPhoneView.setText(t.getData().getSendPhone());
        sendAddressView.setText(t.getData().getSendAddr());
        remarkView.setText(t.getData().getRemark());
        sendTimeView.setText(t.getData().getSendTime());
        // Pay types 1 to 4 map to cash, cash on delivery, pay on receipt and monthly settlement.
        // Any other value leaves the view's existing text unchanged.
        if (1 == t.getData().getPayType()) {
            payTypeView.setText("现金支付");
        } else if (2 == t.getData().getPayType()) {
            payTypeView.setText("到付");
        } else if (3 == t.getData().getPayType()) {
            payTypeView.setText("回单付");
        } else if (4 == t.getData().getPayType()) {
            payTypeView.setText("月结");
        }
        // The receiver fields mirror the sender fields above, using the receive-side getters.
        receiveStationView.setText(t.getData().getReceiveStieName());
        receiveContactView.setText(t.getData().getReceivePeople());
        receivePhoneView.setText(t.getData().getReceivePhone());
        receiveAddressView.setText(t.getData().getReceiveAddr());
    }

    /**
     * 确认订单
     */
    private void confirmOrder() {
        // Confirmation identifies the order as transportid and always sends status "2". Type and
        // token are sent the same way as in the detail request.
        Map<String, String> params = new HashMap<>();
        params.put("transportid", orderId);
        params.put("status", "2");
        params.put("type", orderType);
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);
        HttpClient.send(ApiUrls.operateTransportUrl, params,
                new HttpCallback<String>() {
                    @Override
                    public void onFailure(Request request, Exception e) {
                        // The dialog is created only inside check when the network is available,
                        // so it may still be null here.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            // On success, the same id and type are passed to the wait-to-start
                            // route before this screen finishes. EventRefresh is posted last so
                            // listeners can reload.
                            if (200 == status) {
                                RouteRequest r = Router.build("activity://t_order_wait_to_start_truck_line");
                                r.putExtra("order_id", orderId);
                                r.putExtra("type", orderType);
                                r.start();
                                finish();
                                EventBus.getDefault().post(
                                        new EventRefresh(
                                                3001));
                            } else if (400 == status) {
                                // Shows the server's message and keeps the screen open, so the
                                // user can tap confirm again.
                                ToastUtils.showToast(getApplicationContext(), msg);
                            } else if (401 == status) {
                                // token 失效
                                ToastUtils.showToast(context, "登录失效，请重新登录");
                                EventBus.getDefault().post(
                                        new EventClose(
                                                1000));
                                Router
                                        .build("activity://login")
                                        .start();
                                finish();
                                EventBus.getDefault().post(
                                        new EventLoginInvalid(
                                                true));
                            }
                        } catch (Exception e) {
                            // Catches JSONException from a body that is not JSON or lacks status
                            // or msg. The user stays on this screen.
                            ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                        }
                    }

                    @Override
                    public boolean check(Request request, Context context) {
                        boolean isNetWork = NetworkUtils.isNetworkAvailable(TruckLineWaitConfirmActivity.this.context);
                        // Each call makes a new LoadingDialog and replaces the field's reference.
                        // It is cancelable by back press or an outside touch, and the callbacks
                        // still dismiss it when they run.
                        if (isNetWork) {
                            progressDialog = new LoadingDialog(
                                    TruckLineWaitConfirmActivity.this.context, "操作中");
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(true);
                            progressDialog.show();
                        } else {
                            ToastUtils.showToast(TruckLineWaitConfirmActivity.this.context, "网络连接失败，请检查一下网络设置");
                        }
                        return isNetWork;
                    }
                }, context);
    }
}
