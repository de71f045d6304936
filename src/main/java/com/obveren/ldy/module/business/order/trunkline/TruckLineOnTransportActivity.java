/*
 * Shows the details of one truck-line transport and lets the user confirm it. The transport id and
 * type come from the launching intent and are kept in fields that every request reuses.
 * loadTransportData posts them with the saved login token and parses the reply with Gson into a
 * TruckLine. On status 200 it stores the order and fee lists and hands the result to bindData,
 * which fills the text views and both list adapters. The data is fetched again on resume, when the
 * error layout or reload button is tapped, and when a matching refresh event arrives.
 * confirmTransport sends a status change and, on success, opens the completion screen and closes
 * this one.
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
import com.obveren.ldy.model.truckline.TruckLine.DataEntity.FeeInfoEntity;
import com.obveren.ldy.model.truckline.TruckLine.DataEntity.OrderListEntity;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The activity listens for its own clicks on the back, confirm and two phone buttons, and is
 * registered on the default EventBus between creation and destruction.
 */
public class TruckLineOnTransportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last successfully parsed response; the phone buttons read their numbers from it.
     */
    private TruckLine truckLine;
    private CommonAdapter<TruckLine.DataEntity.OrderListEntity> orderAdapter;
    LoadingLayout loadingLayout;
    private TextView transportCode;
    private TextView sendTime;
    private TextView receiveTime;
    private TextView seals;
    private TextView sendSiteName;
    private TextView sendPeople;
    private TextView sendPhone;
    private ImageView sendPhoneButton;
    private TextView sendAddr;
    private TextView receiveSiteName;
    private TextView receivePeople;
    private TextView receivePhone;
    private ImageView receivePhoneButton;
    private TextView receiveAddr;
    private TextView remark;
    private MyListView orderListView;
    private MyListView feeListView;
    private TextView payType;
    private Button confirmButton;
    private Button reloadButton;
    private TextView titleText;
    private Button backButton;
    private CommonAdapter<FeeInfoEntity> feeAdapter;
    /**
     * feeItems and orderItems are replaced on each successful load and back the adapters that
     * bindData builds next.
     */
    List<FeeInfoEntity> feeItems;
    List<OrderListEntity> orderItems;
    /**
     * orderId is read from the "order_id" extra and sent as "tid" when loading and as
     * "transportid" when confirming; type is sent unchanged as "type" in both requests.
     */
    String orderId;
    String type;
    /**
     * Created anew for each confirm request once the network check passes, and dismissed by either
     * response callback.
     */
    AlertDialog loadingDialog;

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        // The layout must be set here because the other init methods look up views by id and would
        // get null without it.
        setContentView(R.layout.activity_truck_line_on_transport_layout);
        // Registration is paired with the unregister in onDestroy so the bus holds no reference to
        // a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, so events posted before this point can still reach
        // the handler.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        transportCode = (TextView) findViewById(R.id.truck_line_on_transport_code_text);
        sendTime = (TextView) findViewById(R.id.truck_line_on_transport_time_text);
        receiveTime = (TextView) findViewById(R.id.truck_line_on_transport_signTime_text);
        seals = (TextView) findViewById(R.id.truck_line_on_transport_seal_text);
        sendSiteName = (TextView) findViewById(R.id.truck_line_on_transport_start_site_text);
        sendPeople = (TextView) findViewById(R.id.truck_line_on_transport_start_send_text);
        sendPhone = (TextView) findViewById(R.id.truck_line_on_transport_start_phone_text);
        sendPhoneButton = (ImageView) findViewById(R.id.send_phone_button);
        sendAddr = (TextView) findViewById(R.id.truck_line_on_transport_start_addr_text);
        receiveSiteName = (TextView) findViewById(R.id.truck_line_on_transport_end_site_text);
        receivePeople = (TextView) findViewById(R.id.truck_line_on_transport_end_send_text);
        receivePhone = (TextView) findViewById(R.id.truck_line_on_transport_end_phone_text);
        receivePhoneButton = (ImageView) findViewById(R.id.receive_phone_button);
        receiveAddr = (TextView) findViewById(R.id.truck_line_on_transport_end_addr_text);
        remark = (TextView) findViewById(R.id.truck_line_on_transport_remark_text);
        orderListView = (MyListView) findViewById(R.id.truck_line_on_transport_order_list);
        feeListView = (MyListView) findViewById(R.id.truck_line_on_transport_fee_list);
        payType = (TextView) findViewById(R.id.truck_line_on_transport_pay_type_text);
        confirmButton = (Button) findViewById(R.id.truck_line_on_transport_confirm_button);
        confirmButton.setOnClickListener(this);
        sendPhoneButton.setOnClickListener(this);
        receivePhoneButton.setOnClickListener(this);
        // Tapping the loading layout retries the load; it only responds while clickable, which the
        // error paths turn on and bindData turns off.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either id or type is missing a retry cannot build a valid request, so the
                // screen shows a toast and closes instead.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadTransportData();
                }
            }
        });
        // The reload button follows the same rule as the layout tap: both values must be present
        // or the activity finishes.
        reloadButton = (Button) findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadTransportData();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The spinner is shown before the intent is checked, so a failed check finishes the
        // activity while it still shows the spinner.
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if (null == intent) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = intent.getStringExtra("order_id");
            type = intent.getStringExtra("type");
            // Only orderId is checked here; an absent type is still put into the request as null.
            if (TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadTransportData();
            }
        }
    }


    @Override
    protected void loadData() {
        // The title bar views are looked up here rather than in initView, and the back button gets
        // its click handler at the same point.
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (Button) findViewById(R.id.back_button);
        titleText.setText(R.string.truck_line_on_transport_title);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id that was given this listener during setup.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.truck_line_on_transport_confirm_button:
                confirmTransport();
                break;
            case R.id.send_phone_button:
                // Both phone cases read from truckLine, so they use the numbers from the last
                // successful load.
                PhoneUtils.callPhone(context, truckLine.getData().getSendPhone());
                break;
            case R.id.receive_phone_button:
                PhoneUtils.callPhone(context, truckLine.getData().getReceivePhone());
                break;
        }
    }

    final void loadTransportData() {
        // The request carries three keys: the transport id as "tid", the type, and the token saved
        // at login, with an empty string when none is stored.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", orderId);
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A transport failure shows the error view and makes the layout tappable so the
                // user can retry.
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // The whole reply is mapped to TruckLine; a malformed body or missing data
                    // throws and lands in the catch below.
                    TruckLine line = gson.fromJson(result, TruckLine.class);
                    if (200 == line.getStatus()) {
                        // The lists are stored in fields before bindData runs, because the
                        // adapters it creates read these fields.
                        orderItems = line.getData().getOrderList();
                        feeItems = line.getData().getFeeInfo();
                        bindData(line);
                    } else if (400 == line.getStatus()) {
                        // Status 400 shows the server's own msg and leaves the error view tappable
                        // for a retry.
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), line.getMsg());
                    } else if (401 == line.getStatus()) {
                        // For 401 the steps run in order: post EventClose(1000), open the login
                        // route, finish this screen, then post EventLoginInvalid. Any status other
                        // than 200, 400 or 401 changes nothing, so the spinner stays visible.
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding ends the screen with a toast instead
                    // of leaving a half-filled view.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                // The outer activity's context is used instead of the parameter, which shadows the
                // field of the same name.
                boolean isAvailable = NetworkUtils.isNetworkAvailable(TruckLineOnTransportActivity.this.context);
                if (!isAvailable) {
                    ToastUtils.showToast(TruckLineOnTransportActivity.this.context, "网络连接失败，请检查一下网络设置");
                    // Without a network the error view is shown and false is returned to
                    // HttpClient.send.
                    loadingLayout.showError();
                }
                return isAvailable;
            }
        }, context);
    }

    private void bindData(TruckLine line) {
        // The response is kept so the phone buttons can use it, and both adapters are rebuilt on
        // every load, replacing the previous ones.
        truckLine = line;
        orderAdapter = new CommonAdapter<TruckLine.DataEntity.OrderListEntity>(context, R.layout.truck_line_on_transport_list_item_layout, orderItems) {
            @Override
            protected void convert(ViewHolder holder, final TruckLine.DataEntity.OrderListEntity entity) {
                // Row numbers get two digits below ten: position 0 shows "01", position 8 shows
                // "09", and position 9 shows "10" with no padding.
                if (holder.getPosition() < 9) {
                    holder.setText(R.id.truck_line_on_transport_item_count_text, "0" + (holder.getPosition() + 1));
                } else {
                    holder.setText(R.id.truck_line_on_transport_item_count_text, "" + (holder.getPosition() + 1));
                }
                holder.setText(R.id.truck_line_on_transport_code_text, entity.getOrderCode());
                List<TruckLine.DataEntity.OrderListEntity.GoodsEntity> goods = entity.getGoods();
                if (null != goods && !goods.isEmpty()) {
                    // Only the first goods entry is described, even when an order holds several.
                    TruckLine.DataEntity.OrderListEntity.GoodsEntity goodObj = goods.get(0);
                    String name = goodObj.getName() == null ? "" : goodObj.getName();
                    // The suffix is added to a non-empty packing name; with none the text stays
                    // empty. For "木" with a count of 2 the parts are "木包装" and "2件".
                    String packingName = TextUtils.isEmpty(goodObj.getPackingName()) ? "" : goodObj.getPackingName() + "包装";
                    String num = goodObj.getNum() + "件";
                    // 商品名超过 4 个字时截断；多件商品时追加“等...”
                    if (goods.size() == 1) {
                        if (TextUtils.isEmpty(packingName)) {
                            // name cannot be null at this point because null was replaced by an
                            // empty string above, so an empty name gives text such as " 无包装 2件"
                            // with a leading space.
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " 无包装 " + num);
                            } else if (name.length() <= 4) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " 无包装 " + num);
                            } else {
                                // A five-character name like "红富士苹果" is cut to "红富士苹", giving
                                // "红富士苹 无包装 2件".
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name.substring(0, 4) + " 无包装 " + num);
                            }
                        } else {
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " " + packingName + " " + num);
                            } else if (name.length() <= 4) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " " + packingName + " " + num);
                            } else {
                                // With a packing name, the same cut gives "红富士苹 木包装 2件".
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name.substring(0, 4) + " " + packingName + " " + num);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(packingName)) {
                            if (TextUtils.isEmpty(name) || name == null) {
                                // These four cases mirror the single-goods cases and only add the
                                // "等..." suffix to the end of the text.
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " 无包装 " + num + "等...");
                            } else if (name.length() <= 4) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " 无包装 " + num + "等...");
                            } else {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name.substring(0, 4) + " 无包装 " + num + "等...");
                            }
                        } else {
                            if (TextUtils.isEmpty(name) || name == null) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " " + packingName + " " + num + "等...");
                            } else if (name.length() <= 4) {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name + " " + packingName + " " + num + "等...");
                            } else {
                                holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, name.substring(0, 4) + " " + packingName + " " + num + "等...");
                            }
                        }
                    }
                } else {
                    // An order with null or empty goods shows a blank name line.
                    holder.setText(R.id.truck_line_on_transport_order_list_item_name_text, "");
                }
                // Each row's details link opens the per-order screen with that row's order id as
                // text and the current transport id as "t_id".
                holder.setOnClickListener(R.id.truck_line_on_transport_order_item_details_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteRequest request = Router.build("activity://t_order_complete_truck_line_s");
                        request.putExtra("order_id", entity.getOrderId() + "");
                        request.putExtra("t_id", orderId);
                        request.start();
                    }
                });
            }
        };
        orderListView.setAdapter(orderAdapter);
        feeAdapter = new CommonAdapter<TruckLine.DataEntity.FeeInfoEntity>(context, R.layout.fee_info_list_item_layout, feeItems) {
            @Override
            protected void convert(ViewHolder holder, TruckLine.DataEntity.FeeInfoEntity item) {
                // Rows alternate colours by position: even rows, starting at 0, get the grey tint
                // and odd rows get white.
                if (holder.getPosition() % 2 == 0) {
                    holder.setBackgroundColor(R.id.fee_info_item_layout, Color.parseColor("#F6F6F7"));
                } else {
                    holder.setBackgroundColor(R.id.fee_info_item_layout, Color.parseColor("#FFFFFF"));
                }
                holder.setText(R.id.fee_info_list_item_fee_name_text, item.getName());
                // The value is concatenated with an empty string so it is passed on as text.
                holder.setText(R.id.fee_info_list_item_fee_value_text, item.getValue() + "");
            }
        };
        feeListView.setAdapter(feeAdapter);

        transportCode.setText(line.getData().getTransportCode());
        receiveTime.setText(line.getData().getReceiveTime());
        seals.setText(line.getData().getSeals());
        sendSiteName.setText(line.getData().getSendStieName());
        sendPeople.setText(line.getData().getSendPeople());
        sendPhone.setText(line.getData().getSendPhone());
        sendAddr.setText(line.getData().getSendAddr());
        remark.setText(line.getData().getRemark());
        sendTime.setText(line.getData().getSendTime());
        // The pay-type code picks one of four labels: 1 cash, 2 pay on delivery, 3 pay on receipt
        // return, 4 monthly settlement. Any other code leaves the text as it was.
        if (1 == line.getData().getPayType()) {
            payType.setText("现金支付");
        } else if (2 == line.getData().getPayType()) {
            payType.setText("到付");
        } else if (3 == line.getData().getPayType()) {
            payType.setText("回单付");
        } else if (4 == line.getData().getPayType()) {
            payType.setText("月结");
        }
        receiveSiteName.setText(line.getData().getReceiveStieName());
        receivePeople.setText(line.getData().getReceivePeople());
        receivePhone.setText(line.getData().getReceivePhone());
        receiveAddr.setText(line.getData().getReceiveAddr());
        // Clickability is turned off once content is shown, so a tap on the details does not start
        // a reload through the layout's click listener.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }

    private void confirmTransport() {
        Map<String, String> params = new HashMap<>();
        // The confirm request sends the transport id under "transportid" with a fixed status of
        // "4", the type and the login token.
        params.put("transportid", orderId);
        params.put("status", "4");
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // The null check covers the case where no dialog has been created yet.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    // The reply is read as raw JSON; a missing "status" or "msg" key throws and
                    // shows the busy toast.
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (200 == status) {
                        // On success the completion screen is opened with the same id and type,
                        // this screen finishes, and EventRefresh(3001) is posted so other
                        // subscribers can react.
                        RouteRequest request = Router.build("activity://t_order_complete_truck_line");
                        request.putExtra("order_id", orderId);
                        request.putExtra("type", type);
                        request.start();
                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));
                    } else if (400 == status) {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } else if (401 == status) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");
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
            public boolean check(Request request, Context context) {
                boolean isAvailable = NetworkUtils.isNetworkAvailable(TruckLineOnTransportActivity.this.context);
                if (isAvailable) {
                    // The dialog is shown only when the request will go ahead; both response
                    // callbacks dismiss it.
                    loadingDialog = new LoadingDialog(TruckLineOnTransportActivity.this.context, "操作中");
                    // The user can dismiss the dialog with back or by tapping outside it; nothing
                    // in the callbacks depends on it still being shown.
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(TruckLineOnTransportActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }
        }, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground shows the spinner and loads the data again, so the screen
        // reflects changes made elsewhere.
        loadingLayout.showLoading();
        loadTransportData();
    }

    @Subscribe
    public void onEventMainThread(EventRefresh event) {
        if (null != event) {
            if (event.getWhich() == 3002) {
                loadingLayout.showLoading();
                loadTransportData();
            }
        }
    }
}
