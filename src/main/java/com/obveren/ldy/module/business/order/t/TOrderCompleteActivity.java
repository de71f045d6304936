/*
 * Shows the detail of one finished transport order. Its id, type and status come from the
 * launching intent, the detail is fetched from the server, and the reply fills the header fields
 * and a list of per-stop orders. initListener starts loadOrderDetail; on success it stores the
 * order list in orders and passes the parsed reply to showDetails, which builds the adapter and
 * switches the LoadingLayout to its content. A tap on the reload button, or on the LoadingLayout
 * after a failed load, repeats loadOrderDetail. A 401 reply to either request sends the user to
 * the login screen and closes this one.
 */
package com.obveren.ldy.module.business.order.t;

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
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.PhoneUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.tipei.TiPeiDetails;
import com.obveren.ldy.model.tipei.TiPeiDetails.DataEntity.OrderListEntity;
import com.obveren.ldy.model.tipei.TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity;
import com.obveren.ldy.widget.MyListView;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the back button and the header call icon arrive in onClick here; the views inside each
 * row get their own listeners from the adapter.
 */
public class TOrderCompleteActivity extends BaseActivity implements View.OnClickListener {

    private TextView transportCodeText, sendTimeText, sealsText;
    private TextView siteNameText, peopleText, phoneText;
    private TextView addressText, remarkText;
    private Button backButton;
    private TextView statusText;
    private MyListView goodsList;
    /**
     * A new adapter is built over orders on every successful load, replacing the previous one.
     */
    private CommonAdapter<OrderListEntity> orderAdapter;
    private ImageView callButton;
    private TextView titleText;
    private TextView feeText;
    private TextView locationLabel;
    private TextView dateLabel;
    private Button confirmButton;

    /**
     * Read from the intent extra "order_status" with 6 as the default; only the values 6 and 7
     * change statusText.
     */
    private int orderStatus;
    /**
     * Both come from the intent, and both must be non-empty before any request is made. orderId is
     * sent as "tid" in the detail request and as "orderid" when completing; orderType "2" switches
     * the labels between the two wordings.
     */
    String orderId,orderType;
    /**
     * Set from the reply just before showDetails runs, and used as the adapter's backing list.
     */
    List<OrderListEntity> orders;
    /**
     * Holds the reply last shown, and is set only once a load succeeds; the header call button
     * reads the send phone from it.
     */
    private TiPeiDetails details;
    LoadingLayout loadingLayout;
    /**
     * Created in completeOrder's check when the network is up, and dismissed in both of that
     * request's callbacks.
     */
    AlertDialog loadingDialog;

    @Override
    protected void initExtras(Bundle extras) {
        // The findViewById calls in the other init methods look up their views in this layout.
        setContentView(R.layout.activity_complete_order_details);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        transportCodeText = (TextView) findViewById(R.id.text_transport_code);
        locationLabel = (TextView) findViewById(R.id.text_location);
        dateLabel = (TextView) findViewById(R.id.text_date);
        sendTimeText = (TextView) findViewById(R.id.text_send_time);
        sealsText = (TextView) findViewById(R.id.text_seals);
        siteNameText = (TextView) findViewById(R.id.text_site_name);
        peopleText = (TextView) findViewById(R.id.text_send_people);
        phoneText = (TextView) findViewById(R.id.text_phone);
        addressText = (TextView) findViewById(R.id.text_use_address);
        remarkText = (TextView) findViewById(R.id.text_send_remark);
        statusText = (TextView) findViewById(R.id.text_status);
        goodsList = (MyListView) findViewById(R.id.lv_goods_details);
        callButton = (ImageView) findViewById(R.id.img_btn_call);
        feeText = (TextView) findViewById(R.id.text_fee);

        callButton.setOnClickListener(this);

        // onFailure and the 400 branch make the LoadingLayout clickable, and showDetails turns
        // that off again. A tap re-checks both ids: it closes the screen if either is empty, and
        // otherwise shows loading and requests again.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId)||TextUtils.isEmpty(orderType)){
                    ToastUtils.showToast(context,"数据异常，请稍后再试");
                    finish();
                }else {
                    loadingLayout.showLoading();
                    loadOrderDetail();
                }
            }
        });
        // Performs the same check and reload as the LoadingLayout listener above, but this button
        // needs no clickable flag.
        confirmButton = (Button) findViewById(R.id.btn_reload);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId)||TextUtils.isEmpty(orderType)){
                    ToastUtils.showToast(context,"数据异常，请稍后再试");
                    finish();
                }else {
                    loadingLayout.showLoading();
                    loadOrderDetail();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // Loading stays on screen until showDetails or one of the error paths replaces it.
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            // If either extra is missing, a toast is shown and the screen closes without sending a
            // request.
            if (TextUtils.isEmpty(orderId)||TextUtils.isEmpty(orderType)){
                ToastUtils.showToast(context,"数据异常，请稍后再试");
                finish();
            }else {
                loadOrderDetail();
                // The status label comes from the intent, not from the reply. With no extra the
                // value is 6 and the text is "已完成"; 7 gives "退货" in orange; any other value leaves
                // the layout's own text.
                orderStatus = intent.getIntExtra("order_status",6);
                if (6 == orderStatus) {
                    statusText.setText("已完成");
                } else if (7 == orderStatus) {
                    statusText.setText("退货");
                    statusText.setTextColor(Color.parseColor("#F78848"));
                }
            }

        }
    }

    @Override
    protected void loadData() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.bt_back);

        titleText.setText(R.string.order_details_title);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back://返回
                finish();
                break;
            case R.id.img_btn_call://拨打电话
                // Dials the send phone from the reply that showDetails stored.
                PhoneUtils.callPhone(context, details.getData().getSendPhone());
                break;
            // completeOrder runs, and control then falls into default, which only breaks.
            case R.id.btn_complete:
                completeOrder();
            default:
                break;
        }
    }

    /**
     * Sends tid, type and the saved login token to the detail URL. The token is an empty string if
     * none is saved. check reports whether the network is available, and the reply is handled in
     * onSuccess or onFailure.
     */
    final void loadOrderDetail() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("tid", orderId);
        paramMap.put("type", orderType);
        paramMap.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, paramMap, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context context) {
                // When offline this shows a toast and the error state, and returns the
                // availability flag as check's result.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(TOrderCompleteActivity.this.context);
                if (!networkAvailable) {
                    ToastUtils.showToast(TOrderCompleteActivity.this.context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return networkAvailable;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(TOrderCompleteActivity.this.context, "系统繁忙，请稍后再试");
                // The layout is made clickable after showing the error, so a tap on it retries the
                // load.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // A reply that Gson cannot map, or one whose data section is null, throws
                    // inside this try. The catch then shows a toast and closes the screen.
                    TiPeiDetails tiPeiDetails = new Gson().fromJson(s, TiPeiDetails.class);
                    // Only 200, 400 and 401 are handled; any other status changes nothing and
                    // leaves the loading view showing.
                    if (200 == tiPeiDetails.getStatus()) {
                        orders = tiPeiDetails.getData().getOrderList();
                        showDetails(tiPeiDetails);
                    } else if (400 == tiPeiDetails.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), tiPeiDetails.getMsg());
                    } else if (401 == tiPeiDetails.getStatus()) {
                        // Shows a toast, posts EventClose(1000), opens the login route, finishes
                        // this screen, and then posts EventLoginInvalid(true).
                        ToastUtils.showToast(TOrderCompleteActivity.this.context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(TOrderCompleteActivity.this.context, "数据异常，请稍后重试");
                    finish();
                }

            }
        }, context);
    }

    /**
     * Stores the reply, builds a new adapter over orders, fills the header text views, and sets
     * the two labels by orderType. It ends by disabling the LoadingLayout's click and showing the
     * content.
     */
    private void showDetails(final TiPeiDetails tiPeiDetails) {
        details = tiPeiDetails;
        orderAdapter = new CommonAdapter<OrderListEntity>(context, R.layout.item_send_orders, orders) {
            @Override
            protected void convert(ViewHolder holder, final OrderListEntity orderListEntity) {
                // Rows are numbered from 1, with a leading zero up to "09". Position 0 shows "01"
                // and position 9 shows "10".
                if (holder.getPosition() < 9) {
                    holder.setText(R.id.text_order_number, "0" + (holder.getPosition() + 1));
                } else {
                    holder.setText(R.id.text_order_number, "" + (holder.getPosition() + 1));
                }
                // The row label is "发货日期" for type "2" and "到货日期" otherwise; the header dateLabel
                // set below uses the opposite pairing.
                if ("2".equals(orderType)){
                    holder.setText(R.id.text_send_date,"发货日期");
                }else {
                    holder.setText(R.id.text_send_date,"到货日期");
                }
                // Rows with status 6 or 7 get the green icon, show btn_current_order and hide the
                // line. The two types differ only in the status-6 label: "提货完成" for type "2" and
                // "配送完成" otherwise. Status 7 shows "退货" in orange for both types, and any other
                // status leaves these views untouched.
                if ("2".equals(orderType)) {
                    if (6 == orderListEntity.getOrderStatus()) {//已完成
                        holder.setImageResource(R.id.img_btn_status, R.mipmap.green);
                        holder.setVisible(R.id.btn_current_order, true);
                        holder.setText(R.id.btn_current_order, "提货完成");
                        holder.setTextColor(R.id.btn_current_order, Color.parseColor("#474747"));
                        holder.setVisible(R.id.line, false);
                        holder.setTextColor(R.id.text_order_address, Color.parseColor("#474747"));
                        holder.setTextColor(R.id.text_order_number, Color.parseColor("#474747"));
                    } else if (7 == orderListEntity.getOrderStatus()) {//退货
                        holder.setImageResource(R.id.img_btn_status, R.mipmap.green);
                        holder.setVisible(R.id.btn_current_order, true);
                        holder.setText(R.id.btn_current_order, "退货");
                        holder.setTextColor(R.id.btn_current_order, Color.parseColor("#F78848"));
                        holder.setVisible(R.id.line, false);
                        holder.setTextColor(R.id.text_order_address, Color.parseColor("#474747"));
                        holder.setTextColor(R.id.text_order_number, Color.parseColor("#474747"));
                    }
                } else {
                    if (6 == orderListEntity.getOrderStatus()) {//已完成
                        holder.setImageResource(R.id.img_btn_status, R.mipmap.green);
                        holder.setVisible(R.id.btn_current_order, true);
                        holder.setText(R.id.btn_current_order, "配送完成");
                        holder.setTextColor(R.id.btn_current_order, Color.parseColor("#474747"));
                        holder.setVisible(R.id.line, false);
                        holder.setTextColor(R.id.text_order_address, Color.parseColor("#474747"));
                        holder.setTextColor(R.id.text_order_number, Color.parseColor("#474747"));
                    } else if (7 == orderListEntity.getOrderStatus()) {//退货
                        holder.setImageResource(R.id.img_btn_status, R.mipmap.green);
                        holder.setVisible(R.id.btn_current_order, true);
                        holder.setText(R.id.btn_current_order, "退货");
                        holder.setTextColor(R.id.btn_current_order, Color.parseColor("#F78848"));
                        holder.setVisible(R.id.line, false);
                        holder.setTextColor(R.id.text_order_address, Color.parseColor("#474747"));
                        holder.setTextColor(R.id.text_order_number, Color.parseColor("#474747"));
                    }
                }
                // Writes the row number again with the same rule used at the top of convert.
                if (holder.getPosition() < 9) {
                    holder.setText(R.id.text_order_number, "0" + (holder.getPosition() + 1));
                } else {
                    holder.setText(R.id.text_order_number, "" + (holder.getPosition() + 1));
                }
                // The price is shown followed by "元", so a price of 12 reads "12元".
                holder.setText(R.id.text_transport_code, orderListEntity.getOrderCode());
                holder.setText(R.id.text_order_address, orderListEntity.getAddr());
                holder.setText(R.id.text_send_people, orderListEntity.getPeople());
                holder.setText(R.id.text_phone, orderListEntity.getPhone());
                holder.setText(R.id.text_price, orderListEntity.getPrice() + "元");
                holder.setText(R.id.text_send_time, orderListEntity.getTime());
                // Only the first goods entry is described; the name is cut to 4 characters and a
                // null name becomes "".
                List<GoodsEntity> goods = orderListEntity.getGoods();
                if (goods != null && !goods.isEmpty()) {
                    GoodsEntity goodsEntity = goods.get(0);
                    String name = goodsEntity.getName() == null ? "" : goodsEntity.getName();
                    // packing ends in "包装", or is empty when there is no packing name, and num ends
                    // in "件". For example, packing name "木" and count 2 give "木包装" and "2件".
                    String packing = TextUtils.isEmpty(goodsEntity.getPackingName()) ? "" : goodsEntity.getPackingName() + "包装";
                    String num = goodsEntity.getNum() + "件";
                    // For example, a name "ABCDEF" with no packing and a count of 3 gives "ABCD
                    // 无包装 3件" when there is one entry. With two or more entries the same text ends
                    // in "等...".
                    if (goods.size() == 1) {
                        if (TextUtils.isEmpty(packing)) {
                            if (!TextUtils.isEmpty(name) && name != null) {
                                if (name.length() <= 4) {
                                    holder.setText(R.id.text_goods_details, name + " 无包装 " + num);
                                } else {
                                    holder.setText(R.id.text_goods_details, name.substring(0, 4) + " 无包装 " + num);
                                }
                            } else {
                                holder.setText(R.id.text_goods_details, name + " 无包装 " + num);
                            }
                        } else {
                            if (!TextUtils.isEmpty(name) && name != null) {
                                if (name.length() <= 4) {
                                    holder.setText(R.id.text_goods_details, name + " " + packing + " " + num);
                                } else {
                                    holder.setText(R.id.text_goods_details, name.substring(0, 4) + " " + packing + " " + num);
                                }
                            } else {
                                holder.setText(R.id.text_goods_details, name + " " + packing + " " + num);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(packing)) {
                            if (!TextUtils.isEmpty(name) && name != null) {
                                if (name.length() <= 4) {
                                    holder.setText(R.id.text_goods_details, name + " 无包装 " + num + "等...");
                                } else {
                                    holder.setText(R.id.text_goods_details, name.substring(0, 4) + " 无包装 " + num + "等...");
                                }
                            } else {
                                holder.setText(R.id.text_goods_details, name + " 无包装 " + num + "等...");
                            }

                        } else {
                            if (!TextUtils.isEmpty(name) && name != null) {
                                if (name.length() <= 4) {
                                    holder.setText(R.id.text_goods_details, name + " " + packing + " " + num + "等...");
                                } else {
                                    holder.setText(R.id.text_goods_details, name.substring(0, 4) + " " + packing + " " + num + "等...");
                                }
                            } else {
                                holder.setText(R.id.text_goods_details, name + " " + packing + " " + num + "等...");
                            }
                        }
                    }
                } else {
                    // Clears the goods text when the list is null or empty, so a reused row does not keep
                    // another order's goods.
                    holder.setText(R.id.text_goods_details, "");
                }

                // Dials the phone of this row's order, not the header's send phone.
                holder.setOnClickListener(R.id.img_btn_call2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.callPhone(TOrderCompleteActivity.this.context, orderListEntity.getPhone());
                    }
                });
                holder.setOnClickListener(R.id.img_btn_call2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.callPhone(TOrderCompleteActivity.this.context, orderListEntity.getPhone());
                    }
                });
                // Opens the s_order_complete route for this row. For status 6, 7 or 8 it passes
                // that status, the row's order id converted to a string as "order_id", this
                // screen's orderId as "t_id", and the type.
                holder.setOnClickListener(R.id.img_btn_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteRequest route = Router.build("activity://s_order_complete");
                        if (6 == orderListEntity.getOrderStatus()){//已完成
                            route = Router.build("activity://s_order_complete");
                            route.putExtra("order_status",6);
                            route.putExtra("order_id",orderListEntity.getOrderId()+"");
                            route.putExtra("t_id",orderId);
                            route.putExtra("type",orderType);
                        }else if (7 == orderListEntity.getOrderStatus()){
                            route = Router.build("activity://s_order_complete");
                            route.putExtra("order_status",7);
                            route.putExtra("order_id",orderListEntity.getOrderId()+"");
                            route.putExtra("t_id",orderId);
                            route.putExtra("type",orderType);
                        }else if (8 == orderListEntity.getOrderStatus()){
                            route = Router.build("activity://s_order_complete");
                            route.putExtra("order_status",8);
                            route.putExtra("order_id",orderListEntity.getOrderId()+"");
                            route.putExtra("t_id",orderId);
                            route.putExtra("type",orderType);
                        }
                        // For a status other than 6, 7 or 8, the route built first starts without
                        // any extras.
                        route.start();
                    }
                });
            }
        };
        // The adapter is attached first, and the header fields are then copied from the reply's
        // data section.
        goodsList.setAdapter(orderAdapter);
        transportCodeText.setText(tiPeiDetails.getData().getTransportCode());
        sendTimeText.setText(tiPeiDetails.getData().getSendTime());
        sealsText.setText(tiPeiDetails.getData().getSeals());
        siteNameText.setText(tiPeiDetails.getData().getSendStieName());
        peopleText.setText(tiPeiDetails.getData().getSendPeople());
        phoneText.setText(tiPeiDetails.getData().getSendPhone());
        addressText.setText(tiPeiDetails.getData().getSendAddr());
        remarkText.setText(tiPeiDetails.getData().getRemark());
        // A fee total of 30 is shown as "共30元".
        feeText.setText("共" + tiPeiDetails.getData().getFeeTotal() + "元");
        // Type "2" labels the location "目的地" and the date "到货日期：". Any other type, including a
        // missing one, gets "出发点" and "发货日期：".
        if ("2".equals(orderType)) {
            locationLabel.setText("目的地");
            dateLabel.setText("到货日期：");
        } else {
            locationLabel.setText("出发点");
            dateLabel.setText("发货日期：");
        }

        // Once the content is showing, taps on the layout no longer trigger a reload.
        loadingLayout.setClickable(false);

        loadingLayout.showContent();
    }

    /**
     * Posts orderId with status "5", the saved apiVersion and the login token to the operate URL.
     * A 200 reply moves on to the wait-unload screen and closes this one.
     */
    private void completeOrder() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("orderid", orderId);
        paramMap.put("status", "5");
        // The apiVersion and token fall back to an empty string when they are not saved.
        paramMap.put("apiVersion", SharedPrefUtils.getInstance().getString("apiVersion", ""));
        paramMap.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));

        HttpClient.send(ApiUrls.operateTransportUrl, paramMap, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // The dialog exists only if check found a network, so it may still be null
                // here.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(TOrderCompleteActivity.this.context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String s) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt and getString throw when "status" or "msg" is missing. The catch then
                    // shows a toast and the screen stays open.
                    int status = object.getInt("status");
                    String msg = object.getString("msg");
                    if (200 == status) {
                        // Opens the order_wait_unload route with the same orderId, finishes this
                        // screen, and then posts EventRefresh(3001).
                        RouteRequest getOrderRequest = Router.build("activity://order_wait_unload");
                        getOrderRequest.putExtra("order_id",orderId);
                        getOrderRequest.start();

                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));

                    } else if (400 == status) {
                        // Shows the server's msg, and the screen stays open.
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } else if (401 == status) {//登录失效
                        ToastUtils.showToast(TOrderCompleteActivity.this.context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(TOrderCompleteActivity.this.context, "服务器繁忙，请稍后再试");
                }

            }

            @Override
            public boolean check(Request request, Context context) {
                // The "操作中" dialog can be cancelled by back or by an outside touch without
                // stopping the request; the callbacks only dismiss it when they run.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(TOrderCompleteActivity.this.context);
                if (networkAvailable) {
                    loadingDialog = new LoadingDialog(TOrderCompleteActivity.this.context, "操作中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(TOrderCompleteActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return networkAvailable;
            }
        }, context);
    }
}
