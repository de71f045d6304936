/*
 * Shows one transport run and its list of orders, loading both from the server by the transport id
 * and type taken from the launching intent. loadDetails posts those values with the stored login
 * token, and on status 200 showDetails fills the header views, builds a list adapter whose rows
 * change by order status, and sets the overall status header. A row at status 1 offers a confirm
 * dialog that calls completeTransport, which posts status 6 and on success opens the completion
 * screen and posts refresh events. A 401 from either request closes other screens by event, opens
 * login and finishes this one.
 */
package com.obveren.ldy.module.business.order.t;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.tipei.TiPeiDetails;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.PhoneUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.widget.MyListView;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.dialog.DialogBuilder;
import com.library.dialog.OnDialogClickListener;
import com.library.loadinglayout.LoadingLayout;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the call image and the close button; onClick tells them apart
 * by view id.
 */
public class TOrderOnTransportActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initExtras(Bundle bundle) {
        // The content view must be set here, before initView, because every findViewById there
        // looks up ids in this layout and would return null without it.
        setContentView(2130968608);
        // Registers so onEventMainThread can receive EventRefresh; paired with unregister in
        // onDestroy, since greenrobot EventBus throws if the same object registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling into the destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(2131492974);

        transportCodeView = (TextView) findViewById(2131492993);
        addressLabel = (TextView) findViewById(2131493021);
        dateLabel = (TextView)findViewById(2131493014);
        sendTimeView = (TextView) findViewById(2131492995);
        sealsView = (TextView) findViewById(2131492996);
        siteView = (TextView) findViewById(2131492998);
        peopleView = (TextView) findViewById(2131492999);
        phoneView = (TextView) findViewById(2131493000);
        addressView = (TextView) findViewById(2131493002);
        remarkView = (TextView) findViewById(2131493013);
        orderListView = (MyListView) findViewById(2131493009);
        feeView = (TextView) findViewById(2131493023);

        callImage = (ImageView) findViewById(2131493022);
        callImage.setOnClickListener(this);

        statusLayout = (LinearLayout) findViewById(2131493028);
        statusView = (TextView) findViewById(2131493029);

        // Tapping the loading layout retries the load; it only reacts after onFailure or a 400
        // make it clickable, and showDetails turns that off again.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as initListener: with no transport id or type the screen closes
                // rather than sending a request with empty values.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(transportType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadDetails();
                }
            }
        });

        // The reload button takes the same retry path as tapping the loading layout.
        reloadButton = (Button) findViewById(2131492869);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(transportType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadDetails();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The spinner is shown before the intent is read, so it covers the request time and also
        // the finish path.
        loadingLayout.showLoading();

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            // The "order_id" extra holds the transport id; loadDetails sends it as "tid", and
            // completeTransport and the row routes pass it on as "transportid" and "t_id".
            orderId = intent.getStringExtra("order_id");
            transportType = intent.getStringExtra("type");
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(transportType)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadDetails();
            }
        }
    }

    @Override
    protected void loadData() {
        titleView = (TextView)findViewById(2131492963);
        closeButton = (Button)findViewById(2131493032);

        // The title comes from a string resource, not from the loaded details.
        titleView.setText(2131099715);

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131493022:
                // Dials the sender phone of the last loaded details; details is only set once
                // showDetails has run.
                PhoneUtils.callPhone(context, details.getData().getSendPhone());
                break;
            case 2131493032:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the transport id, type and login token to the transport detail URL; the token falls
     * back to an empty string when none is stored. The callback shows either the content, an error
     * view with a toast, or leaves for login.
     */
    final void loadDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("tid", orderId);
        params.put("type", transportType);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                // Shows the error view and makes it clickable so the user can retry through the
                // loadingLayout listener.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Parsing sits in the try, so malformed JSON or a missing data object ends in
                    // the catch, which closes the screen.
                    TiPeiDetails details = new Gson().fromJson(response, TiPeiDetails.class);
                    // Only 200, 400 and 401 are handled; any other status leaves the loading view
                    // as it is.
                    if (200 == details.getStatus()) {  // 200 表示成功
                        // orderList must be stored before showDetails, because the adapter and the
                        // header status both read this field, not the parsed object.
                        orderList = details.getData().getOrderList();
                        showDetails(details);
                    } else if (400 == details.getStatus()) {  // 400 表示错误信息，msg 字段里是具体错误信息
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), details.getMsg());
                    } else if (401 == details.getStatus()) {  // token 失效，跳到登录页面
                        ToastUtils.showToast(context, "登录失效，请重新登录");

                        // Other screens are told to close first, then login starts and this
                        // activity finishes; EventLoginInvalid is posted last.
                        EventBus.getDefault().post(new EventClose(1000));
                        RouteRequest login = Router.build("activity://login");
                        login.start();
                        finish();

                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                // Uses the activity's context field rather than the context parameter; when
                // offline it also shows the error view, and the result is returned to HttpClient.
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(TOrderOnTransportActivity.this.context);
                if (!isNetworkConnected) {
                    ToastUtils.showToast(TOrderOnTransportActivity.this.context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isNetworkConnected;
            }
        }, context);
    }

    /**
     * Called only on a 200 response with orderList already set; it rebuilds the adapter on every
     * load and finishes by switching the loading layout to content.
     */
    private void showDetails(TiPeiDetails details) {
        // Kept so the call image handler can read the sender phone later.
        TOrderOnTransportActivity.this.details = details;

        // A new adapter over orderList is made on each load; convert binds one row from one order.
        adapter = new CommonAdapter<TiPeiDetails.DataEntity.OrderListEntity>(context, 2130968637, orderList) {
            @Override
            protected void convert(ViewHolder holder, final TiPeiDetails.DataEntity.OrderListEntity orderListEntity) {

                // 序号补零为两位
                if (holder.getPosition() < 9) {
                    // The position is zero-based, so position 0 shows 01, position 8 shows 09 and
                    // position 9 shows 10; from position 99 the number grows to three digits.
                    holder.setText(2131493069, "0" + (holder.getPosition() + 1));
                } else {
                    holder.setText(2131493069, "" + (holder.getPosition() + 1));
                }

                // Type "2" uses one date label and any other type uses the other.
                if ("2".equals(transportType)) {
                    holder.setText(2131493076, "发货日期");
                } else {
                    holder.setText(2131493076, "到货日期");
                }

                // A status 1 row shows the action button with wording for the type, hides the
                // status tag, and colours the address and index orange.
                if (1 == orderListEntity.getOrderStatus()) {
                    holder.setBackgroundRes(2131493067, 2130837603);
                    holder.setVisible(2131493070, false);

                    holder.setVisible(2131493071, true);
                    if ("2".equals(transportType)) {
                        holder.setText(2131493071, "提货完成");
                    } else {
                        holder.setText(2131493071, "送货完成");
                    }
                    // The dialog's negative button only dismisses it; the positive button
                    // dismisses it and then calls completeTransport with this row's order id as a
                    // string.
                    holder.setOnClickListener(2131493071, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DialogBuilder(context).setTitle("提示").setMessage("请您确认已经完成运输任务").setGravity(Gravity.LEFT).setNegativeButton("取消", new OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    completeTransport(orderListEntity.getOrderId() + "");
                                }
                            }).show();
                        }
                    });
                    completed = false;

                    holder.setTextColor(2131493072, Color.parseColor("#F78848"));
                    holder.setTextColor(2131493069, Color.parseColor("#F78848"));
                } else if (6 == orderListEntity.getOrderStatus()) { // 配送完成 / 提货完成
                    holder.setBackgroundRes(2131493067, 2130837579);
                    holder.setVisible(2131493070, true);
                    if ("2".equals(transportType)) {
                        holder.setText(2131493070, "提货完成");
                    } else {
                        holder.setText(2131493070, "配送完成");
                    }
                    holder.setTextColor(2131493070, Color.parseColor("#474747"));

                    holder.setTextColor(2131493072, Color.parseColor("#474747"));
                    holder.setTextColor(2131493069, Color.parseColor("#474747"));

                    holder.setVisible(2131493071, false);
                    completed = true;
                } else if (7 == orderListEntity.getOrderStatus()) { // 退货
                    holder.setBackgroundRes(2131493067, 2130837579);
                    holder.setVisible(2131493070, true);
                    holder.setText(2131493070, "退货");
                    holder.setTextColor(2131493070, Color.parseColor("#F78848"));

                    holder.setTextColor(2131493072, Color.parseColor("#474747"));
                    holder.setTextColor(2131493069, Color.parseColor("#474747"));

                    holder.setVisible(2131493071, false);
                    completed = true;
                } else if (8 == orderListEntity.getOrderStatus()) { // 货物放空
                    holder.setBackgroundRes(2131493067, 2130837579);
                    holder.setVisible(2131493070, true);
                    holder.setText(2131493070, "货物放空");
                    holder.setTextColor(2131493070, Color.parseColor("#F78848"));

                    holder.setTextColor(2131493072, Color.parseColor("#474747"));
                    holder.setTextColor(2131493069, Color.parseColor("#474747"));

                    holder.setVisible(2131493071, false);
                    completed = true;
                }

                holder.setText(2131492993, orderListEntity.getOrderCode());
                holder.setText(2131493072, orderListEntity.getAddr());
                holder.setText(2131492999, orderListEntity.getPeople());
                holder.setText(2131493000, orderListEntity.getPhone());

                // The price is shown with a 元 suffix.
                holder.setText(2131493074, orderListEntity.getPrice() + "元");

                holder.setText(2131492995, orderListEntity.getTime());

                // Only the first goods item is summarised: its name is cut to four characters, its
                // packing name gets 包装 or is replaced by 无包装, its count gets 件, and 等... is added
                // when there is more than one item. For example, a first item named ABCDEF with no
                // packing and num 3, followed by a second item, gives "ABCD 无包装 3件等...".
                List<TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity> goodsList = orderListEntity.getGoods();
                if (goodsList != null && !goodsList.isEmpty()) {
                    TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity goodsEntity = goodsList.get(0);
                    // A null name becomes an empty string, so the text never shows "null" in
                    // front.
                    String name = goodsEntity.getName() == null ? "" : goodsEntity.getName();
                    // An empty or null packing name gives an empty packName, which selects the 无包装
                    // branches below.
                    String packName = TextUtils.isEmpty(goodsEntity.getPackingName()) ? "" : goodsEntity.getPackingName() + "包装";
                    String num = goodsEntity.getNum() + "件";
                    if (goodsList.size() == 1) {
                        if (TextUtils.isEmpty(packName)) {
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(2131493078, name + " 无包装 " + num);
                            } else {
                                if (name.length() <= 4) {
                                    holder.setText(2131493078, name + " 无包装 " + num);
                                } else {
                                    holder.setText(2131493078, name.substring(0, 4) + " 无包装 " + num);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(2131493078, name + " " + packName + " " + num);
                            } else {
                                if (name.length() <= 4) {
                                    holder.setText(2131493078, name + " " + packName + " " + num);
                                } else {
                                    holder.setText(2131493078, name.substring(0, 4) + " " + packName + " " + num);
                                }
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(packName)) {
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(2131493078, name + " 无包装 " + num + "等...");
                            } else {
                                if (name.length() <= 4) {
                                    holder.setText(2131493078, name + " 无包装 " + num + "等...");
                                } else {
                                    holder.setText(2131493078, name.substring(0, 4) + " 无包装 " + num + "等...");
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(2131493078, name + " " + packName + " " + num + "等...");
                            } else {
                                if (name.length() <= 4) {
                                    holder.setText(2131493078, name + " " + packName + " " + num + "等...");
                                } else {
                                    holder.setText(2131493078, name.substring(0, 4) + " " + packName + " " + num + "等...");
                                }
                            }
                        }
                    }
                } else {
                    // An order with no goods, or a null goods list, gets empty goods text.
                    holder.setText(2131493078, "");
                }

                // The row's call button dials the order's own phone, not the sender phone in the
                // header.
                holder.setOnClickListener(2131493073, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.callPhone(context, orderListEntity.getPhone());
                    }
                });

                // A row tap opens the in-transport screen for a status 1 order, picking the route
                // by type, or the completion screen for statuses 6, 7 and 8, passing the status as
                // order_status.
                holder.setOnClickListener(2131493067, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteRequest request = null;
                        // Each status 1 branch returns after starting its route, so the completion
                        // checks below never run for it.
                        if ("2".equals(transportType)) { // 提货
                            if (1 == orderListEntity.getOrderStatus()) {
                                request = Router.build("activity://s_order_on_transport2");
                                request.putExtra("order_id", orderListEntity.getOrderId() + "");
                                request.putExtra("t_id", orderId);
                                request.putExtra("type", transportType);
                                request.start();
                                return;
                            }
                        } else { // 配送
                            if (1 == orderListEntity.getOrderStatus()) {
                                request = Router.build("activity://s_order_on_transport");
                                request.putExtra("order_id", orderListEntity.getOrderId() + "");
                                request.putExtra("t_id", orderId);
                                request.putExtra("type", transportType);
                                request.start();
                                return;
                            }
                        }

                        if (6 == orderListEntity.getOrderStatus()) { // 配送完成 / 提货完成
                            request = Router.build("activity://s_order_complete");
                            request.putExtra("order_status", 6);
                            request.putExtra("order_id", orderListEntity.getOrderId() + "");
                            request.putExtra("t_id", orderId);
                            request.putExtra("type", transportType);
                        } else if (7 == orderListEntity.getOrderStatus()) { // 退货
                            request = Router.build("activity://s_order_complete");
                            request.putExtra("order_status", 7);
                            request.putExtra("order_id", orderListEntity.getOrderId() + "");
                            request.putExtra("t_id", orderId);
                            request.putExtra("type", transportType);
                        } else if (8 == orderListEntity.getOrderStatus()) { // 货物放空
                            request = Router.build("activity://s_order_complete");
                            request.putExtra("order_status", 8);
                            request.putExtra("order_id", orderListEntity.getOrderId() + "");
                            request.putExtra("t_id", orderId);
                            request.putExtra("type", transportType);
                        }

                        // A row in any other status opens nothing.
                        if (request != null) {
                            request.start();
                        }
                    }
                });
            }
        };
        // Setting the adapter only schedules row binding; the header below does not wait for it.
        orderListView.setAdapter(adapter);

        transportCodeView.setText(details.getData().getTransportCode());
        sendTimeView.setText(details.getData().getSendTime());
        sealsView.setText(details.getData().getSeals());
        siteView.setText(details.getData().getSendStieName());
        peopleView.setText(details.getData().getSendPeople());
        phoneView.setText(details.getData().getSendPhone());
        addressView.setText(details.getData().getSendAddr());
        remarkView.setText(details.getData().getRemark());

        // The fee is shown as 共 followed by the total and 元.
        feeView.setText("共" + details.getData().getFeeTotal() + "元");

        // The adapter binds its rows only at the next layout, so the header takes its state from
        // the orders here: completed once there are orders and none is still at status 1.
        completed = !orderList.isEmpty();
        for (TiPeiDetails.DataEntity.OrderListEntity order : orderList) {
            if (1 == order.getOrderStatus()) {
                completed = false;
            }
        }
        // Padding is set after the background because setting a drawable background can replace
        // the view's padding with the drawable's own padding.
        if (completed) {
            statusLayout.setBackgroundResource(2130837561);
            statusView.setText("已完成");
            statusView.setTextColor(Color.parseColor("#474747"));
            statusLayout.setPadding(24, 0, 24, 0);
        } else {
            statusLayout.setBackgroundResource(2130837562);
            statusView.setText("正在运输");
            statusView.setTextColor(Color.parseColor("#50A539"));
            statusLayout.setPadding(24, 0, 24, 0);
        }
        // Type "2" labels the header address as 目的地 with 到货日期; other types use 出发点 and 发货日期.
        if ("2".equals(transportType)) {
            addressLabel.setText("目的地");
            dateLabel.setText("到货日期：");
        } else {
            addressLabel.setText("出发点");
            dateLabel.setText("发货日期：");
        }

        // Made unclickable so taps on the shown content do not trigger a reload.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }

    /**
     * Marks one order of this transport as status 6; listId is the order id, and orderId, the
     * transport id, is sent as "transportid".
     */
    private void completeTransport(final String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", listId);
        params.put("type", transportType);
        params.put("transportid", orderId);
        params.put("status", "6");
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.operateOrderUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // The dialog may be null if check never created one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
                // progressDialog is only created when check finds a network, so it may still be
                // null here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Both "status" and "msg" must be present, even on 200; a missing key throws
                    // JSONException and only the catch toast is shown.
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                    if (200 == status) {
                        // Opens the same completion screen a status 6 row opens, for the order
                        // just completed.
                        RouteRequest request = Router.build("activity://s_order_complete");
                        request.putExtra("order_status", 6);
                        request.putExtra("order_id", listId);
                        request.putExtra("t_id", orderId);
                        request.putExtra("type", transportType);
                        request.start();

                        // Posts refreshes 3001 and 3000 for other subscribers; this activity only
                        // reloads on 3002, and otherwise reloads through onResume when it comes
                        // back to the front.
                        EventBus.getDefault().post(new EventRefresh(3001));
                        EventBus.getDefault().post(new EventRefresh(3000));
                    } else if (400 == status) {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } else if (401 == status) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");

                        EventBus.getDefault().post(new EventClose(1000));
                        RouteRequest login = Router.build("activity://login");
                        login.start();
                        // As with loadDetails, other screens close, login starts, this activity
                        // finishes, and EventLoginInvalid is posted last.
                        finish();

                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Any JSON parsing failure ends here and keeps the user on this screen.
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(TOrderOnTransportActivity.this.context);
                if (isNetworkConnected) {
                    // A new loading dialog is made on each online attempt; it can be cancelled by
                    // back or an outside touch, which does not stop the request.
                    progressDialog = new LoadingDialog(TOrderOnTransportActivity.this.context, "送货完成中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtils.showToast(TOrderOnTransportActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isNetworkConnected;
            }
        }, context);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads each time the activity comes to the front, so the list shows status changes made
        // on screens opened from here.
        loadingLayout.showLoading();
        loadDetails();
    }

    @Subscribe
    public void onEventMainThread(EventRefresh event) {
        if (event == null) {
            return;
        }
        // Only refresh code 3002 reloads this screen; a null event or any other code is ignored.
        if (event.getWhich() == 3002) {
            loadingLayout.showLoading();
            loadDetails();
        }
    }

    private TextView transportCodeView;
    private TextView addressLabel;
    private TextView dateLabel;
    private TextView sendTimeView;
    private TextView sealsView;
    private TextView siteView;
    private TextView peopleView;
    private TextView phoneView;
    private TextView addressView;
    private TextView remarkView;
    private MyListView orderListView;
    private ImageView callImage;
    private LinearLayout statusLayout;
    private TextView statusView;
    private TextView feeView;

    /**
     * Package-private and read by the HTTP callbacks to switch between loading, error and content.
     */
    LoadingLayout loadingLayout;
    private Button reloadButton;

    private TextView titleView;
    private Button closeButton;

    private TiPeiDetails details;
    /**
     * Replaced by a new adapter on every successful load.
     */
    private CommonAdapter<TiPeiDetails.DataEntity.OrderListEntity> adapter;
    /**
     * Set from the 200 response just before showDetails; the adapter and the header status both
     * read it.
     */
    List<TiPeiDetails.DataEntity.OrderListEntity> orderList;

    /**
     * Holds the LoadingDialog created by completeTransport's check; it stays null until the first
     * online attempt.
     */
    AlertDialog progressDialog;

    /**
     * Set from the orders before the header is shown; each row bound later overwrites it again.
     */
    boolean completed = false;

    /**
     * Transport id from the "order_id" extra; both loads and every row route use it.
     */
    String orderId;
    /**
     * "2" selects the pickup wording and the s_order_on_transport2 route; any other value selects
     * the delivery wording and route.
     */
    String transportType;
}
