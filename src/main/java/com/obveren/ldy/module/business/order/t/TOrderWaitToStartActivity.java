/*
 * Shows one consignment that is waiting to depart, with its list of orders, and lets the user
 * start it. initListener reads the "order_id" and "type" extras and calls loadDetails, which posts
 * them with the stored login token. A 200 reply goes to showDetails, which fills the header views
 * and builds the order list adapter. The start button calls startTransport, which on success opens
 * the on-transport screen, finishes and posts a refresh event. Both requests and the list's click
 * handlers share orderId and type, and both requests treat a 401 reply as a lost login.
 */
package com.obveren.ldy.module.business.order.t;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.obveren.ldy.model.tipei.TiPeiDetails;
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

public class TOrderWaitToStartActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;

    private TextView transportCodeView;// 托运单码
    private TextView addressLabel;// 目的地/出发点
    private TextView dateLabel;// 到货日期/发货日期
    private TextView timeView;// 托运时间
    private TextView sealsView;// 封条号
    private TextView stationView;// 出发站
    private TextView peopleView;// 出发方联系人
    private TextView phoneView;// 出发方联系电话
    private TextView addressView;// 出发方联系地址
    private TextView remarkView;// 托运说明
    private TextView feeView;// 托运费用

    private MyListView listView;
    /**
     * Built anew on each showDetails call, over the orderList field.
     */
    private CommonAdapter<TiPeiDetails.DataEntity.OrderListEntity> adapter;

    private Button startButton;

    private ImageView phoneIcon;

    /**
     * Created only inside startTransport's check callback when a network is available, so both of
     * that request's result callbacks test it for null before dismissing it.
     */
    AlertDialog progressDialog;

    /**
     * Set by showDetails; the phone icon click reads the sender phone from it.
     */
    private TiPeiDetails details;

    // 状态布局
    LoadingLayout loadingLayout;

    /**
     * Taken from the 200 reply just before showDetails runs, and handed to the adapter as its row
     * data.
     */
    List<TiPeiDetails.DataEntity.OrderListEntity> orderList;
    /**
     * The consignment id from the "order_id" extra, sent as "tid" when loading and as
     * "transportid" when starting.
     */
    String orderId;
    /**
     * The "type" extra; the value "2" swaps the date and address labels, and it is forwarded in
     * both requests and in both routes this screen starts.
     */
    String type;

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        // Sets the layout that the lookups in initView and loadData search.
        setContentView(R.layout.activity_t_order_wait_to_start);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);

        transportCodeView = (TextView) findViewById(R.id.tv_transport_code);
        addressLabel = (TextView) findViewById(R.id.tv_address_label);
        dateLabel = (TextView) findViewById(R.id.tv_date_label);
        timeView = (TextView) findViewById(R.id.tv_time);
        sealsView = (TextView) findViewById(R.id.tv_seals);
        stationView = (TextView) findViewById(R.id.tv_start_station);
        peopleView = (TextView) findViewById(R.id.tv_start_people);
        phoneView = (TextView) findViewById(R.id.tv_start_phone);
        addressView = (TextView) findViewById(R.id.tv_start_address);
        remarkView = (TextView) findViewById(R.id.tv_transport_remark);
        listView = (MyListView) findViewById(R.id.listView);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        startButton = (Button) findViewById(R.id.btn_start);
        feeView = (TextView) findViewById(R.id.tv_transport_fee);

        startButton.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);

        // A tap on the loading layout reloads, but the layout is only made clickable on the
        // failure and 400 paths and is made unclickable once content is shown.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload needs both extras; without them no request can be built, so the screen
                // closes instead.
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(type)) {
                    loadingLayout.showLoading();
                    loadDetails();
                } else {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                }
            }
        });
        // The retry button in the error view uses the same guard and reload as the layout tap.
        Button retryButton = (Button) findViewById(R.id.error_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(type)) {
                    loadingLayout.showLoading();
                    loadDetails();
                } else {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // Shows the loading state before the extras are checked, so it is visible while the first
        // request runs.
        loadingLayout.showLoading();

        Intent intent = getIntent();
        // With no intent, or with either extra null or empty, the screen toasts and finishes
        // without sending any request.
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = intent.getStringExtra("order_id");
            type = intent.getStringExtra("type");
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadDetails();
            }
        }
    }

    @Override
    protected void loadData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.btn_back);

        titleView.setText(R.string.wait_to_start);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startTransport();
                break;
            case R.id.iv_phone:
                // Dials the sender phone from the most recently loaded details.
                PhoneUtils.callPhone(context, details.getData().getSendPhone());
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取托运单详情
     */
    final void loadDetails() {
        // The token comes from shared preferences under "login_token", defaulting to an empty
        // string.
        Map<String, String> params = new HashMap<>();
        params.put("tid", orderId);
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                // A failed request shows the error view and makes the layout clickable, so a tap
                // or the retry button can reload.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TiPeiDetails tiPeiDetails = new Gson().fromJson(s, TiPeiDetails.class);
                    // Status 200 shows the details, and 400 shows the server's msg with the error
                    // view. 401 logs the user out; any other status changes nothing on screen.
                    if (200 == tiPeiDetails.getStatus()) {
                        // Assigned before showDetails because the adapter built there reads this
                        // field rather than its parameter.
                        orderList = tiPeiDetails.getData().getOrderList();
                        showDetails(tiPeiDetails);
                    } else if (400 == tiPeiDetails.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), tiPeiDetails.getMsg());
                    } else if (401 == tiPeiDetails.getStatus()) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        // The 401 order is: post EventClose(1000), open the login route, finish
                        // this screen, then post EventLoginInvalid(true).
                        EventBus.getDefault().post(
                                new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(
                                new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // A parse error lands here, as does a null pointer from a reply with no data;
                    // both toast and close the screen.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                // Uses the activity's own context field rather than the context parameter. With no
                // network it toasts, shows the error view and returns false.
                boolean isConnected = NetworkUtils.isNetworkAvailable(TOrderWaitToStartActivity.this.context);
                if (!isConnected) {
                    ToastUtils.showToast(TOrderWaitToStartActivity.this.context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isConnected;
            }
        }, context);
    }

    private void showDetails(TiPeiDetails details) {
        this.details = details;
        // Each row comes from item_t_order and is bound by convert below.
        adapter = new CommonAdapter<TiPeiDetails.DataEntity.OrderListEntity>(context, R.layout.item_t_order, orderList ) {
            @Override
            protected void convert(ViewHolder helper, final TiPeiDetails.DataEntity.OrderListEntity data) {
                // Pads the 1-based row number to two digits: position 0 shows "01", position 8
                // shows "09", and position 9 shows "10".
                if (helper.getPosition() < 9) {
                    helper.setText(R.id.tv_item_index, "0" + (helper.getPosition() + 1));
                } else {
                    helper.setText(R.id.tv_item_index, (helper.getPosition() + 1) +"");
                }

                // Row date label: type "2" shows 发货日期, and any other type shows 到货日期.
                if ("2".equals(type)){
                    helper.setText(R.id.tv_item_date_label, "发货日期");
                } else {
                    helper.setText(R.id.tv_item_date_label, "到货日期");
                }
                helper.setText(R.id.tv_transport_code, data.getOrderCode());
                helper.setText(R.id.tv_address, data.getAddr());
                helper.setText(R.id.tv_start_people, data.getPeople());
                helper.setText(R.id.tv_start_phone, data.getPhone());
                helper.setText(R.id.tv_fee, data.getPrice() + "元");
                helper.setText(R.id.tv_time, data.getTime());
                // The tag line summarises only the first goods entry. More than one entry adds the
                // suffix "等...".
                List<TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity> goodsEntities = data.getGoods();
                if (goodsEntities != null && !goodsEntities.isEmpty()) {

                    TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity goodsEntity = goodsEntities.get(0);
                    // A null name becomes an empty string, so the concatenations below never print
                    // "null" for it.
                    String goodsName = goodsEntity.getName() == null ? "" : goodsEntity.getName();
                    // An empty or null packing name gives an empty bagName, which the branches
                    // below render as " 无包装 ".
                    String bagName = TextUtils.isEmpty(goodsEntity.getPackingName()) ? "" : goodsEntity.getPackingName() + "包装";

                    // For example, a num of 3 gives "3件".
                    String count = goodsEntity.getNum() + "件";

                    // Names longer than 4 characters are cut to their first 4. For example, name
                    // "Apples", packing "Box", num 2 and two goods entries give "Appl Box包装
                    // 2件等...". An empty name leaves the text starting with a space.
                    if (goodsEntities.size() == 1) {
                        if (TextUtils.isEmpty(bagName)) {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                helper.setText(R.id.tv_tag, goodsName + " 无包装 " + count);
                            } else if (goodsName.length() <= 4) {
                                helper.setText(R.id.tv_tag, goodsName + " 无包装 " + count);
                            } else {
                                goodsName = goodsName.substring(0, 4);
                                helper.setText(R.id.tv_tag, goodsName + " 无包装 " + count);
                            }
                        } else {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                helper.setText(R.id.tv_tag, goodsName + " " + bagName + " " + count );
                            } else if (goodsName.length() <= 4) {
                                helper.setText(R.id.tv_tag, goodsName + " " + bagName + " " +  count);
                            } else {
                                goodsName = goodsName.substring(0, 4);
                                helper.setText(R.id.tv_tag, goodsName + " " + bagName + " " +  count);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(bagName)) {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                helper.setText(R.id.tv_tag, goodsName + " 无包装 " + count + "等...");
                            } else if (goodsName.length() <= 4) {
                                helper.setText(R.id.tv_tag, goodsName + " 无包装 " + count + "等...");
                            } else {
                                goodsName = goodsName.substring(0, 4);
                                helper.setText(R.id.tv_tag, goodsName + " 无包装 " + count + "等...");
                            }
                        } else {
                            if (TextUtils.isEmpty(goodsName) || goodsName == null) {
                                helper.setText(R.id.tv_tag, goodsName + " " + bagName + " " +  count + "等...");
                            } else if (goodsName.length() <= 4) {
                                helper.setText(R.id.tv_tag, goodsName + " " + bagName + " " +  count + "等...");
                            } else {
                                goodsName = goodsName.substring(0, 4);
                                helper.setText(R.id.tv_tag, goodsName + " " + bagName + " " + count + "等...");
                            }
                        }
                    }
                } else {
                    // With null or empty goods, the row's tag text is set to empty.
                    helper.setText(R.id.tv_tag, "");
                }
                // The contact area dials the phone of this row's order, not the sender's.
                helper.setOnClickListener(R.id.rl_contacts, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.callPhone(TOrderWaitToStartActivity.this.context, data.getPhone());
                    }
                });
                // Tapping the row opens the wait-confirm screen. It passes the row's order id as a
                // string, the parent consignment id as "t_id", and the same type.
                helper.setOnClickListener(R.id.ll_container, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteRequest request = Router.build("activity://s_order_wait_confirm");
                        request.putExtra("order_id", data.getOrderId() + "");
                        request.putExtra("t_id", orderId);
                        request.putExtra("type", type);
                        request.start();
                    }
                });

            }

        };
        listView.setAdapter(adapter);

        // The header fields below come straight from the reply's data object.
        transportCodeView.setText(details.getData().getTransportCode());

        timeView.setText(details.getData().getSendTime());
        sealsView.setText(details.getData().getSeals());
        stationView.setText(details.getData().getSendStieName());
        peopleView.setText(details.getData().getSendPeople());
        phoneView.setText(details.getData().getSendPhone());
        addressView.setText(details.getData().getSendAddr());
        remarkView.setText(details.getData().getRemark());
        // For example, a fee total of 120 shows "共120元".
        feeView.setText("共" + details.getData().getFeeTotal() + "元");
        // Header labels: type "2" shows 目的地 and 到货日期：, and any other type shows 出发点 and 发货日期：.
        if ("2".equals(type)) {
            addressLabel.setText("目的地");
            dateLabel.setText("到货日期：");
        } else {
            addressLabel.setText("出发点");
            dateLabel.setText("发货日期：");
        }

        // Once content is shown, the layout is made unclickable so taps on the details do not
        // trigger a reload.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }

    /**
     * 开始托运
     */
    private void startTransport(){
        // Posts the consignment id with a fixed status value of "3", the type and the stored login
        // token.
        Map<String, String> params = new HashMap<>();
        params.put("transportid", orderId);
        params.put("status", "3");
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {

            @Override
            public void onFailure(Request request, Exception e) {
                // The dialog exists only if check found a connection, which is why it is
                // checked for null in both callbacks.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String s) {
                // The dialog is dismissed before parsing, so it closes whatever the reply holds.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    // getInt and getString throw if "status" or "msg" is missing. The catch below
                    // then toasts, and the screen stays open.
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    String msg = object.getString("msg");
                    if (200 == status) {
                        // On success it opens the on-transport screen with the same id and type,
                        // finishes this one, then posts EventRefresh(3001).
                        RouteRequest request = Router.build("activity://t_order_on_transport");
                        request.putExtra("order_id", orderId);
                        request.putExtra("type", type);
                        request.start();
                        finish();
                        EventRefresh refresh = new EventRefresh(3001);
                        EventBus.getDefault().post(refresh);
                    } else if (400 == status) {
                        // A 400 reply only shows the server's msg; the screen stays, so the user
                        // can press start again.
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } else if (401 == status) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(
                                new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(
                                new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(TOrderWaitToStartActivity.this.context);
                if (isConnected) {
                    // A new dialog is made for each request. It can be dismissed with back or by
                    // touching outside it.
                    progressDialog = new LoadingDialog(TOrderWaitToStartActivity.this.context, "操作中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    // With no network, only a toast is shown and no dialog is created.
                    ToastUtils.showToast(TOrderWaitToStartActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, context);
    }
}
