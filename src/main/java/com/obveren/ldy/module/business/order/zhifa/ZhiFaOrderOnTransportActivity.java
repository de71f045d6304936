/*
 * Shows one transport order's details and lets the user confirm arrival or mark the transport
 * complete. initListener reads the order id and type from the launching intent. loadOrder posts
 * them with the saved login token to the detail endpoint, and bindOrder fills the text views and
 * the goods and fee lists from the parsed ZhiFa response. confirmArrival and completeOrder post
 * status 4 or 5 to the operate endpoint and share one loading dialog. On success they open the
 * completion screen and post EventRefresh events. A 401 status from any of the three requests
 * closes this screen and opens login.
 */
package com.obveren.ldy.module.business.order.zhifa;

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
import com.obveren.ldy.model.zhifa.ZhiFa;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiFaOrderOnTransportActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Bound in loadData rather than initView. A click asks for confirmation in a dialog before
     * completeOrder runs.
     */
    private Button completeButton;
    private TextView titleView;
    private Button closeButton;
    /**
     * Uses the id btn_update_lng_lat, but a click calls confirmArrival straight away with no
     * confirmation dialog.
     */
    private Button confirmButton;


    private TextView transportCodeView;
    private TextView sendTimeView;
    private TextView receiveTimeView;
    private TextView goodsNumberView;
    private TextView sendStationView;
    private TextView sendPeopleView;
    private TextView sendPhoneView;
    /**
     * Both phone buttons dial numbers read from order, which is only set once bindOrder has
     * handled a successful load.
     */
    private ImageView sendPhoneButton;
    private TextView sendAddressView;
    private TextView receiveStationView;
    private TextView receivePeopleView;
    private TextView receivePhoneView;
    private ImageView receivePhoneButton;
    private TextView receiveAddressView;
    private TextView remarkView;
    private TextView headerView;
    private MyListView goodsListView;
    private MyListView feeListView;
    private TextView payTypeView;
    private TextView receiptCopiesView;
    private TextView deliveryNotificationView;
    private TextView receiptNumberView;

    /**
     * Each successful load builds new adapters over goodsList and feeList rather than updating the
     * old ones.
     */
    private CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity> feeAdapter;
    private CommonAdapter<ZhiFa.DataEntity.GoodsEntity> goodsAdapter;

    /**
     * Set from the response in loadOrder's success branch just before bindOrder, which builds its
     * adapters from these fields rather than from its parameter.
     */
    List<ZhiFa.DataEntity.FeeInfoEntity> feeList;
    List<ZhiFa.DataEntity.GoodsEntity> goodsList;

    /**
     * Read from the intent extras "order_id" and "type". orderId is sent as "tid" when loading and
     * as "transportid" when operating on the order.
     */
    String orderId;
    String orderType;

    /**
     * The last response that bindOrder displayed.
     */
    private ZhiFa order;

    /**
     * Shared by completeOrder and confirmArrival. It is only created in their check when the
     * network is up, so the response handlers check for null before dismissing it.
     */
    AlertDialog loadingDialog;


    @Override
    protected void initExtras(Bundle extras) {
        // The registration here is undone in onDestroy, so this screen receives EventRefresh posts
        // for its whole life.
        setContentView(R.layout.activity_zhi_fa_order_on_transport);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Switches between loading, error and content states. It is made clickable only after a failed
     * load, so a tap on the error state retries, and bindOrder makes it unclickable again.
     */
    LoadingLayout loadingLayout;

    private Button retryButton;
    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        transportCodeView = (TextView) findViewById(R.id.transportCode);
        sendTimeView = (TextView) findViewById(R.id.sendTime);
        receiveTimeView = (TextView) findViewById(R.id.receiveTime);
        goodsNumberView = (TextView) findViewById(R.id.goodsNumber);
        sendStationView = (TextView) findViewById(R.id.sendStieName);
        sendPeopleView = (TextView) findViewById(R.id.sendPeople);
        sendPhoneView = (TextView) findViewById(R.id.sendPhone);
        sendPhoneButton = (ImageView) findViewById(R.id.send_phone_button);
        sendAddressView = (TextView) findViewById(R.id.sendAddr);
        receiveStationView = (TextView) findViewById(R.id.receiveStieName);
        receivePeopleView = (TextView) findViewById(R.id.receivePeople);
        receivePhoneView = (TextView) findViewById(R.id.receivePhone);
        receivePhoneButton = (ImageView) findViewById(R.id.receive_phone_button);
        receiveAddressView = (TextView) findViewById(R.id.receiveAddr);
        remarkView = (TextView) findViewById(R.id.remark);
        headerView = (TextView) findViewById(R.id.header);
        goodsListView = (MyListView) findViewById(R.id.goods_list);
        feeListView = (MyListView) findViewById(R.id.fee_list);
        payTypeView = (TextView) findViewById(R.id.payType);
        receiptCopiesView = (TextView) findViewById(R.id.receipt_copies);
        deliveryNotificationView = (TextView) findViewById(R.id.delivery_notification);
        receiptNumberView = (TextView) findViewById(R.id.receipt_number);
        confirmButton = (Button) findViewById(R.id.btn_update_lng_lat);
        confirmButton.setOnClickListener(this);
        sendPhoneButton.setOnClickListener(this);
        receivePhoneButton.setOnClickListener(this);


        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry paths require both id and type, while initListener only checks the id.
                // A missing value ends the screen instead of sending an empty request.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadOrder();
                }
            }
        });

        retryButton = (Button) findViewById(R.id.btn_refresh);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadOrder();
                }
            }
        });

    }

    @Override
    protected void initListener() {
        // Uses loadingLayout, so initView must already have run. A null intent or an empty order
        // id ends the screen before any request is sent.
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            if (TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else
                loadOrder();
        }
    }

    @Override
    protected void loadData() {
        // Only binds the header title, close button and complete button; no network data is loaded
        // here.
        titleView = (TextView) findViewById(R.id.tv_header_title);
        closeButton = (Button) findViewById(R.id.btn_set);
        completeButton = (Button) findViewById(R.id.btn_update_status);
        titleView.setText(R.string.title_on_transport);
        closeButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set:
                finish();
                break;
            case R.id.btn_update_lng_lat:
                confirmArrival();
                break;
            case R.id.btn_update_status:
                // The positive button dismisses the dialog first and then calls completeOrder; the
                // negative button only dismisses it.
                new DialogBuilder(context).setTitle("提示")
                        .setMessage("请您确认已经完成运输任务").setGravity(Gravity.LEFT)
                        .setNegativeButton("取消", new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                completeOrder();
                            }
                        }).show();

                break;
            case R.id.send_phone_button:
                // Reads the phone number from order, the last bound response.
                PhoneUtils.callPhone(context, order.getData().getSendPhone());
                break;
            case R.id.receive_phone_button:
                PhoneUtils.callPhone(context, order.getData().getReceivePhone());
                break;
            default:
                break;
        }
    }


    /**
     * Sends tid, type and token to the detail endpoint. The token falls back to an empty string
     * when none is saved. check runs with the request and shows the error state when the network
     * is down.
     */
    final void loadOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("tid", orderId);
        params.put("type", orderType);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                // Makes the error state tappable so that the listener set in initView can retry.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    // The local order shadows the field; bindOrder stores it. Status 200 binds,
                    // 400 shows the server's msg with the error state, and 401 handles an expired
                    // login. Any other status leaves the layout as it is.
                    ZhiFa order = new Gson().fromJson(t, ZhiFa.class);
                    if (200 == order.getStatus()) {
                        goodsList = order.getData().getGoods();
                        feeList = order.getData().getFeeInfo();
                        bindOrder(order);
                    } else if (400 == order.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), order.getMsg());
                    } else if (401 == order.getStatus()) {
                        ToastUtils.showToast(context,"登录失效，请重新登录");
                        // Posts EventClose(1000), starts the login route, finishes this screen,
                        // then posts EventLoginInvalid(true). The two operate requests repeat this
                        // same sequence.
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Any exception here, including a parse failure or a missing data object,
                    // shows a toast and ends the screen.
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context c) {
                boolean flag = NetworkUtils.isNetworkAvailable(context);
                if (!flag) {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return flag;
            }
        }, context);
    }

    private void bindOrder(ZhiFa order) {
        ZhiFaOrderOnTransportActivity.this.order = order;

        goodsAdapter = new CommonAdapter<ZhiFa.DataEntity.GoodsEntity>(context, R.layout.goods_item, goodsList) {
            @Override
            protected void convert(ViewHolder holder, ZhiFa.DataEntity.GoodsEntity item) {
                holder.setText(R.id.goods_name, item.getName());
                holder.setText(R.id.pack_type, item.getPackingName());
                holder.setText(R.id.weight, item.getWeight() + "公斤");
                holder.setText(R.id.volume, item.getVolume() + "方");
                holder.setText(R.id.num, item.getNum() + "件");
            }
        };
        goodsListView.setAdapter(goodsAdapter);
        feeAdapter = new CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity>(context, R.layout.fee_item, feeList) {
            @Override
            protected void convert(ViewHolder holder, ZhiFa.DataEntity.FeeInfoEntity item) {
                // Stripes the fee rows by position: positions 0, 2 and 4 get #F6F6F7 and positions
                // 1, 3 and 5 get white.
                if (holder.getPosition() % 2 == 0) {
                    holder.setBackgroundColor(R.id.item, Color.parseColor("#F6F6F7"));
                } else {
                    holder.setBackgroundColor(R.id.item, Color.parseColor("#FFFFFF"));
                }
                holder.setText(R.id.fee_name, item.getName());
                // Appending an empty string turns the value into text before it is set.
                holder.setText(R.id.fee_price, item.getValue() + "");
            }
        };
        feeListView.setAdapter(feeAdapter);


        transportCodeView.setText(order.getData().getTransportCode());
        receiveTimeView.setText(order.getData().getReceiveTime());
        goodsNumberView.setText(order.getData().getGoodsNumber());
        sendStationView.setText(order.getData().getSendStieName());
        sendPeopleView.setText(order.getData().getSendPeople());
        sendPhoneView.setText(order.getData().getSendPhone());
        sendAddressView.setText(order.getData().getSendAddr());
        remarkView.setText(order.getData().getRemark());
        // Adds the copies unit, so a value of 2 shows as "2份".
        receiptCopiesView.setText(order.getData().getReceiptCopies() + "份");
        // 1 shows "是" (yes) and 0 shows "否" (no). Any other value leaves the view's previous text.
        if (1 == order.getData().getDeliveryNotification()) {
            deliveryNotificationView.setText("是");
        } else if (order.getData().getDeliveryNotification() == 0) {
            deliveryNotificationView.setText("否");
        }
        receiptNumberView.setText(order.getData().getReceiptNumber());

        sendTimeView.setText(order.getData().getSendTime());
        // Maps 1 to cash, 2 to pay on delivery, 3 to pay on receipt and 4 to monthly settlement.
        // Other values leave the text unchanged.
        if (1 == order.getData().getPayType()) {
            payTypeView.setText("现金支付");
        } else if (2 == order.getData().getPayType()) {
            payTypeView.setText("到付");
        } else if (3 == order.getData().getPayType()) {
            payTypeView.setText("回单付");
        } else if (4 == order.getData().getPayType()) {
            payTypeView.setText("月结");
        }
        receiveStationView.setText(order.getData().getReceiveStieName());
        receivePeopleView.setText(order.getData().getReceivePeople());
        receivePhoneView.setText(order.getData().getReceivePhone());
        receiveAddressView.setText(order.getData().getReceiveAddr());
        // Turns off tap-to-retry once content is shown, so taps on the details do not reload the
        // order.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }

    /**
     * Posts status "5" to the operate endpoint. It is handled like confirmArrival, except that a
     * success posts only EventRefresh(3001).
     */
    final void completeOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("transportid", orderId);
        params.put("status", "5");
        params.put("type", orderType);
        params.put("token",SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // loadingDialog stays null if check never found the network up, so it is
                // null-checked before dismissing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    // A missing "status" or "msg" key throws a JSONException. The catch below
                    // turns it into a toast, and the screen stays open.
                    JSONObject json = new JSONObject(t);
                    int status = json.getInt("status");
                    String result = json.getString("msg");
                    if (200 == status) {

                        // On success, opens the completion screen with the same id and type, ends
                        // this one, then posts EventRefresh(3001) for other listeners. This screen
                        // ignores 3001.
                        RouteRequest request = Router.build("activity://t_order_complete_zhi_fa");
                        request.putExtra("order_id",orderId);
                        request.putExtra("type",orderType);
                        request.start();
                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));

                    } else if (400 == status) {
                        ToastUtils.showToast(getApplicationContext(), result);
                    } else if (401 == status) {
                        ToastUtils.showToast(context,"登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public boolean check(Request request, Context c) {
                boolean flag = NetworkUtils.isNetworkAvailable(context);
                if (flag) {
                    // The dialog is created only when the network is up and can be cancelled by
                    // back or an outside touch. Cancelling does not stop the request; its
                    // callbacks still dismiss the dialog and act on the result.
                    loadingDialog = new LoadingDialog(context, "操作中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return flag;
            }
        }, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingLayout.showLoading();
        loadOrder();
    }

    /**
     * Only an EventRefresh whose which is 3002 reloads the order. The 3000 and 3001 events this
     * class posts itself are ignored here.
     */
    @Subscribe
    public void onEventMainThread(EventRefresh refresh) {
        if (refresh != null && refresh.getWhich() == 3002) {
            loadingLayout.showLoading();
            loadOrder();
        }
    }

    /**
     * Posts status "4" to the operate endpoint with no confirmation dialog. On success it opens
     * the same completion screen as completeOrder, but posts both EventRefresh(3001) and
     * EventRefresh(3000).
     */
    private void confirmArrival() {
        Map<String, String> params = new HashMap<>();
        params.put("transportid", orderId);
        params.put("status", "4");
        params.put("type", orderType);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Same null check as in completeOrder, since check creates the dialog only when
                // the network is up.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    // Parsed with JSONObject rather than Gson, because only the status and msg
                    // keys are read.
                    JSONObject json = new JSONObject(t);
                    int status = json.getInt("status");
                    String result = json.getString("msg");
                    if (200 == status) {

                        RouteRequest request = Router.build("activity://t_order_complete_zhi_fa");
                        request.putExtra("order_id",orderId);
                        request.putExtra("type",orderType);
                        request.start();
                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));
                        EventBus.getDefault().post(new EventRefresh(3000));

                    } else if (400 == status) {
                        ToastUtils.showToast(getApplicationContext(), result);
                    } else if (401 == status) {
                        ToastUtils.showToast(context,"登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public boolean check(Request request, Context c) {
                boolean flag = NetworkUtils.isNetworkAvailable(context);
                // Replaces any dialog left from an earlier operate request with a new one.
                if (flag) {
                    loadingDialog = new LoadingDialog(context, "操作中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return flag;
            }
        }, context);
    }

}
