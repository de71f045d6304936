/*
 * Shows one transport order that is waiting to start, loaded from the server by the order id and
 * type passed in the launching intent, and lets the user call the sender or receiver, start the
 * transport or confirm it complete. initListener reads the extras and calls loadDetail, whose
 * success path hands the parsed ZhiFa to fillData, which binds every view and records it in
 * zhiFaInfo for the phone buttons. startTransport and completeTransport reuse orderId, orderType
 * and the stored login token, and share the progressDialog field. All three requests treat status
 * 200 as success, 400 as a server message to toast, and 401 as an expired login.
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
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiFaOrderWaitToStartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both come from the intent extras "order_id" and "type" in initListener and are sent with
     * every request; orderType may still be null because only orderId is checked there.
     */
    String orderId;
    String orderType;
    LoadingLayout loadingLayout;
    private TextView transportCode;
    private TextView sendTime;
    private TextView receiveTime;
    private TextView goodsNumber;
    private TextView sendStieName;
    private TextView sendPeople;
    private TextView sendPhone;
    private ImageView sendPhoneIcon;
    private TextView sendAddr;
    private TextView receiveStieName;
    private TextView receivePeople;
    private TextView receivePhone;
    private ImageView receivePhoneIcon;
    private TextView receiveAddr;
    private TextView remark;
    private TextView orderLabel;
    private TextView titleView;
    private Button backButton;
    private Button completeButton;
    private Button retryButton;
    private MyListView goodsListView;
    /**
     * Set from the detail response just before fillData, which builds the goods and fee adapters
     * directly over these lists.
     */
    List<ZhiFa.DataEntity.GoodsEntity> goodsList;
    private CommonAdapter<ZhiFa.DataEntity.GoodsEntity> goodsAdapter;
    List<ZhiFa.DataEntity.FeeInfoEntity> feeInfoList;
    private MyListView feeListView;
    private CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity> feeAdapter;
    private TextView payTypeView;
    private TextView receiptCopies;
    private TextView deliveryNotification;
    private TextView receiptNumber;
    private Button startButton;
    /**
     * Null until fillData runs after a successful detail load; the two phone icon clicks read the
     * sender and receiver numbers from it.
     */
    private ZhiFa zhiFaInfo;
    /**
     * Replaced by a new LoadingDialog each time a start or complete request passes its network
     * check, and dismissed by that request's onFailure or onSuccess only when non-null.
     */
    AlertDialog progressDialog;


    @Override
    protected void initExtras(Bundle extras) {
        // The findViewById lookups in initView and loadData only find views once this layout has
        // been set.
        setContentView(R.layout.activity_zhi_fa_order_wait_to_start);
    }

    @Override
    protected void initView() {

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        transportCode = (TextView) findViewById(R.id.tv_transport_code);
        sendTime = (TextView) findViewById(R.id.tv_send_time);
        receiveTime = (TextView) findViewById(R.id.tv_receive_time);
        goodsNumber = (TextView) findViewById(R.id.tv_goods_number);
        sendStieName = (TextView) findViewById(R.id.tv_send_stie_name);
        sendPeople = (TextView) findViewById(R.id.tv_send_people);
        sendPhone = (TextView) findViewById(R.id.tv_send_phone);
        sendPhoneIcon = (ImageView) findViewById(R.id.iv_send_phone_icon);
        sendAddr = (TextView) findViewById(R.id.tv_send_addr);
        receiveStieName = (TextView) findViewById(R.id.tv_receive_stie_name);
        receivePeople = (TextView) findViewById(R.id.tv_receive_people);
        receivePhone = (TextView) findViewById(R.id.tv_receive_phone);
        receivePhoneIcon = (ImageView) findViewById(R.id.iv_receive_phone_icon);
        receiveAddr = (TextView) findViewById(R.id.tv_receive_addr);
        remark = (TextView) findViewById(R.id.tv_remark);
        orderLabel = (TextView) findViewById(R.id.tv_order_label);

        goodsListView = (MyListView) findViewById(R.id.ls_goods);
        feeListView = (MyListView) findViewById(R.id.ls_fee_info);

        payTypeView = (TextView) findViewById(R.id.tv_pay_type);
        receiptCopies = (TextView) findViewById(R.id.tv_receipt_copies);
        deliveryNotification = (TextView) findViewById(R.id.tv_delivery_notification);
        receiptNumber = (TextView) findViewById(R.id.tv_receipt_number);

        startButton = (Button) findViewById(R.id.bt_start_transport);


        sendPhoneIcon.setOnClickListener(this);
        receivePhoneIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // Tapping the loading layout re-requests the detail; fillData turns its clickability off
        // once content shows, while failures and status 400 turn it back on, so taps only reload
        // from an error state.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike initListener, this also requires orderType, so a missing "type" extra
                // closes the screen here instead of sending another request.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadDetail();
                }
            }
        });

        retryButton = (Button) findViewById(R.id.bt_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderType)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadDetail();
                }
            }
        });


    }


    @Override
    protected void initListener() {
        // The loading state is shown before the extras are checked, so the screen never shows
        // empty content while the first request is pending.
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if (null == intent) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            // Only a missing or empty order_id aborts; a missing type is passed on to loadDetail
            // as null.
            if (TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadDetail();
            }
        }
    }

    @Override
    protected void loadData() {

        // Sets up the title bar; its back and complete buttons share this activity's onClick with
        // the phone icons and the start button.
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.bt_back);
        completeButton = (Button) findViewById(R.id.bt_complete);
        titleView.setText(R.string.title_zhi_fa_order_wait_to_start);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_back:
                finish();
                break;
            // Completion needs an explicit confirmation: only the positive button calls
            // completeTransport, after dismissing the dialog; cancelling just dismisses it.
            case R.id.bt_complete: {
                new DialogBuilder(context)
                        .setTitle("提示")
                        .setMessage("请您确认已经完成运输任务")
                        .setGravity(Gravity.LEFT)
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
                                completeTransport();
                            }
                        })
                        .show();
                break;
            }
            case R.id.iv_send_phone_icon:
                // Reads from zhiFaInfo, which holds data only after a successful detail load.
                PhoneUtils.callPhone(context, zhiFaInfo.getData().getSendPhone());
                break;
            case R.id.iv_receive_phone_icon:
                PhoneUtils.callPhone(context, zhiFaInfo.getData().getReceivePhone());
                break;

            case R.id.bt_start_transport:
                startTransport();
                break;
            default:
                break;
        }

    }


    final void loadDetail() {

        // The request sends the order id as "tid" together with the type and the stored login
        // token; the token falls back to an empty string when none has been saved.
        Map<String, String> params = new HashMap<>();
        params.put("tid", orderId);
        params.put("type", orderType);
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context requestContext) {
                boolean isNw = NetworkUtils.isNetworkAvailable(context);
                if (!isNw) {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isNw;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    ZhiFa info = gson.fromJson(response, ZhiFa.class);

                    // Status 200 stores the goods and fee lists first, because fillData builds its
                    // adapters from those fields rather than from its argument.
                    if (200 == info.getStatus()) {
                        goodsList = info.getData().getGoods();
                        feeInfoList = info.getData().getFeeInfo();
                        fillData(info);
                    } else if (400 == info.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), info.getMsg());
                    } else if (401 == info.getStatus()) {
                        // login expired: close open screens and go back to login
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        // EventClose(1000) is posted before the login screen is started, the
                        // current screen finishes, and EventLoginInvalid(true) follows; the same
                        // sequence appears in the start and complete callbacks.
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }
        };

        HttpClient.send(ApiUrls.transportDetailUrl, params, callback, context);


    }

    private void fillData(ZhiFa zhiFa) {
        // Stores the whole response so the phone icon clicks can read the numbers later.
        zhiFaInfo = zhiFa;
        // Each goods row appends unit suffixes to the raw values, for example weight 12.5 shows as
        // "12.5公斤" and num 3 as "3件".
        goodsAdapter = new CommonAdapter<ZhiFa.DataEntity.GoodsEntity>(context,
                R.layout.item_goods_operation, goodsList) {
            @Override
            protected void convert(ViewHolder holder, ZhiFa.DataEntity.GoodsEntity data) {
                holder.setText(R.id.tv_goods_name, data.getName());
                holder.setText(R.id.tv_pack_type, data.getPackingName());
                holder.setText(R.id.tv_goods_weight, data.getWeight() + "公斤");
                holder.setText(R.id.tv_goods_volume, data.getVolume() + "方");
                holder.setText(R.id.tv_goods_num, data.getNum() + "件");
            }
        };

        goodsListView.setAdapter(goodsAdapter);
        feeAdapter = new CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity>(context,
                R.layout.item_fee_info, feeInfoList) {
            @Override
            protected void convert(ViewHolder holder, ZhiFa.DataEntity.FeeInfoEntity data) {
                // alternate row background colors
                if (holder.getPosition() % 2 == 0) {
                    holder.setBackgroundColor(R.id.rl_fee_info_item, Color.parseColor("#F6F6F7"));
                } else {
                    holder.setBackgroundColor(R.id.rl_fee_info_item, Color.parseColor("#FFFFFF"));
                }

                holder.setText(R.id.tv_fee_name, data.getName());
                // Concatenating with an empty string turns the value into text whatever its type.
                holder.setText(R.id.tv_fee_value, data.getValue() + "");
            }
        };
        feeListView.setAdapter(feeAdapter);

        transportCode.setText(zhiFa.getData().getTransportCode());
        receiveTime.setText(zhiFa.getData().getReceiveTime());
        goodsNumber.setText(zhiFa.getData().getGoodsNumber());
        sendStieName.setText(zhiFa.getData().getSendStieName());
        sendPeople.setText(zhiFa.getData().getSendPeople());
        sendPhone.setText(zhiFa.getData().getSendPhone());
        sendAddr.setText(zhiFa.getData().getSendAddr());
        remark.setText(zhiFa.getData().getRemark());
        // Copies are shown with a suffix, for example 2 becomes "2份".
        receiptCopies.setText(zhiFa.getData().getReceiptCopies() + "份");
        // Only 1 and 0 are mapped; any other value leaves whatever text the view already had.
        if (1 == zhiFa.getData().getDeliveryNotification()) {
            deliveryNotification.setText("是");
        } else if (zhiFa.getData().getDeliveryNotification() == 0) {
            deliveryNotification.setText("否");
        }
        receiptNumber.setText(zhiFa.getData().getReceiptNumber());

        sendTime.setText(zhiFa.getData().getSendTime());
        // Pay types 1 to 4 map to fixed labels; any other value leaves the view's existing text
        // unchanged.
        if (1 == zhiFa.getData().getPayType()) {
            payTypeView.setText("现金支付");
        } else if (2 == zhiFa.getData().getPayType()) {
            payTypeView.setText("到付");
        } else if (3 == zhiFa.getData().getPayType()) {
            payTypeView.setText("回单付");
        } else if (4 == zhiFa.getData().getPayType()) {
            payTypeView.setText("月结");
        }
        receiveStieName.setText(zhiFa.getData().getReceiveStieName());
        receivePeople.setText(zhiFa.getData().getReceivePeople());
        receivePhone.setText(zhiFa.getData().getReceivePhone());
        receiveAddr.setText(zhiFa.getData().getReceiveAddr());

        // Turns off the tap-to-reload so taps on the shown content do not trigger a new request.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }


    private void startTransport() {

        // Sends the fixed status value "3" together with the order id as "transportid", the type
        // and the token to the operate endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("transportid", orderId);
        params.put("status", "3");
        params.put("type", orderType);
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context requestContext) {
                boolean isNw = NetworkUtils.isNetworkAvailable(context);
                if (isNw) {
                    progressDialog = new LoadingDialog(context, "操作中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isNw;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");


            }

            @Override
            public void onSuccess(String response) {

                // The dialog is dismissed before parsing, so it closes whether the response is
                // valid or not.
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getString throw when "status" or "msg" is missing, so even a
                    // response with status 200 but no msg ends in the catch block's toast instead
                    // of navigating.
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");

                    // On success the on-transport screen opens with the same order id and type,
                    // this screen finishes, and EventRefresh(3001) is posted.
                    if (200 == status) {
                        RouteRequest request = Router.build(
                                "activity://t_order_on_transport_zhi_fa");
                        request.putExtra("order_id", orderId);
                        request.putExtra("type", orderType);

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
        };

        HttpClient.send(ApiUrls.operateTransportUrl, params, callback, context);
    }


    /**
     * Unlike startTransport it sends no status value and calls a different endpoint; it runs only
     * from the confirmation dialog's positive button.
     */
    final void completeTransport() {

        Map<String, String> params = new HashMap<>();
        params.put("transportid", orderId);
        params.put("type", orderType);
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context requestContext) {
                boolean isNw = NetworkUtils.isNetworkAvailable(context);
                if (isNw) {
                    progressDialog = new LoadingDialog(context, "操作中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isNw;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");


            }

            @Override
            public void onSuccess(String response) {

                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");

                    // Success closes the screen without opening another one and posts the same
                    // EventRefresh(3001) as starting a transport.
                    if (200 == status) {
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
        };

        HttpClient.send(ApiUrls.operateStraightNullUrl, params, callback, context);
    }
}
