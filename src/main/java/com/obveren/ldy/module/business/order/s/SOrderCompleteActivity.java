/*
 * Shows the details of an order whose status came in the launching intent, and lets the user phone
 * the order's counterparty from a popup. The loading layout and views found in initView must exist
 * before initListener runs, because initListener shows the loading state, reads order_id, t_id,
 * type and order_status from the intent and starts requestOrderDetail. A response with status 200
 * stores the goods and fee lists and hands the parsed object to bindDetails, which fills the lists
 * and text fields. The type extra decides every sender-or-receiver choice: "2" selects sender
 * labels and contacts, and any other value selects receiver ones. operateTransport posts status
 * "2" for the order and, on success, opens the wait-load screen and closes this one.
 */
package com.obveren.ldy.module.business.order.s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveren.ldy.R;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.s.SOrderDetails;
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
import org.json.JSONObject;

public class SOrderCompleteActivity extends BaseActivity implements View.OnClickListener{

    /**
     * header
     */
    private TextView titleText;
    private Button backButton;
    private Button operateButton;

    /**
     * data
     */
    private SOrderDetails orderDetails;
    /**
     * Stays null until a detail response with status 200 reaches bindDetails. The header right
     * button checks it before opening the popup, and the popup reads contact names and phones from
     * it.
     */
    SOrderDetails.DataEntity orderData;
    /**
     * Created only inside operateTransport's connectivity check when a network is present, so both
     * response callbacks check it for null before dismissing.
     */
    AlertDialog loadingDialog;
    /**
     * Built on the first showPopup call and reused afterwards, so its content view and listeners
     * are set up only once.
     */
    PopupWindow popupWindow;
    String orderId;
    private String tid;
    String type;
    /**
     * Read from the intent with a default of 6. The values 6, 7 and 8 choose the status label; any
     * other value leaves the layout's own text.
     */
    private int orderStatus;

    /**
     * loadingLayout
     */
    LoadingLayout loadingLayout;
    private Button retryButton;

    /**
     * view
     */
    private TextView transportCodeText;             //物流单号
    private TextView statusText;                    //状态
    private TextView sendTimeText;                  //发货时间、到货时间
    private TextView goodsNumberText;               //货号
    private TextView contactNameText;               //联系人
    private TextView contactPhoneText;              //联系电话
    private TextView addressText;                   //地址
    private TextView stationText;                   //网点
    private TextView receiptCopiesText;             //回单份数
    private TextView notificationText;              //到货通知
    private TextView receiptNumberText;             //回单号码
    private TextView remarkText;                    //备注
    private TextView insureValueText;               //保价金额
    private TextView insureRateText;                //保价费率
    private TextView payTypeText;                   //支付方式
    private TextView timeLabelText;                 //时间
    private TextView infoTitleText;                 //信息
    private TextView unitLabelText;                 //发货单位、收货单位
    private TextView unitText;
    private TextView addressLabelText;              //地址

    /**
     * 处理popupWindow中控件
     */
    private TextView popupPhoneText;
    private LinearLayout popupCallLayout;

    //商品列表
    private MyListView goodsListView;
    private CommonAdapter<SOrderDetails.DataEntity.GoodsEntity> goodsAdapter;
    List<SOrderDetails.DataEntity.GoodsEntity> goodsList;

    //费用列表
    private MyListView feeListView;
    private CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity> feeAdapter;
    List<SOrderDetails.DataEntity.FeeInfoEntity> feeList;

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_complete);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells listeners of refresh code 3002 to reload whenever this screen is destroyed. An
        // exit through the back button posts it twice: once in onClick and again here.
        EventBus.getDefault().post(new EventRefresh(3002));
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        transportCodeText = (TextView) findViewById(R.id.transportCodeText);
        sendTimeText = (TextView) findViewById(R.id.sendTimeText);
        goodsNumberText = (TextView) findViewById(R.id.goodsNumberText);
        stationText = (TextView) findViewById(R.id.stationText);
        contactNameText = (TextView) findViewById(R.id.contactNameText);
        contactPhoneText = (TextView) findViewById(R.id.contactPhoneText);
        addressText = (TextView) findViewById(R.id.addressText);
        goodsListView = (MyListView) findViewById(R.id.goodsListView);
        insureValueText = (TextView) findViewById(R.id.insureValueText);
        insureRateText = (TextView) findViewById(R.id.insureRateText);
        feeListView = (MyListView) findViewById(R.id.feeListView);
        payTypeText = (TextView) findViewById(R.id.payTypeText);
        receiptCopiesText = (TextView) findViewById(R.id.receiptCopiesText);
        notificationText = (TextView) findViewById(R.id.notificationText);
        receiptNumberText = (TextView) findViewById(R.id.receiptNumberText);
        remarkText = (TextView) findViewById(R.id.remarkText);
        statusText = (TextView) findViewById(R.id.statusText);
        timeLabelText = (TextView) findViewById(R.id.timeLabelText);
        infoTitleText = (TextView) findViewById(R.id.infoTitleText);
        unitLabelText = (TextView) findViewById(R.id.unitLabelText);
        unitText = (TextView) findViewById(R.id.unitText);
        addressLabelText = (TextView) findViewById(R.id.addressLabelText);

        // 点击重新加载
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only orderId and type are checked here, because tid was already validated when
                // the screen started. A screen without these values cannot load, so it closes
                // instead of retrying.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                    return;
                }
                loadingLayout.showLoading();
                requestOrderDetail();
            }
        });

        retryButton = (Button) findViewById(R.id.retryButton);
        // The retry button follows the same path as tapping the layout: it validates, shows the
        // spinner and requests again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                    return;
                }
                loadingLayout.showLoading();
                requestOrderDetail();
            }
        });
    }

    @Override
    protected void initListener() {
        // The spinner is shown before the intent is read, so the user sees loading even if the
        // screen is about to finish for bad extras.
        loadingLayout.showLoading();

        Intent intent = getIntent();
        if (null == intent) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
            return;
        }

        orderId = intent.getStringExtra("order_id");
        tid = intent.getStringExtra("t_id");
        type = intent.getStringExtra("type");
        // All three extras are required; tid and orderId are sent with the detail request, and
        // type drives the labels.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(tid) || TextUtils.isEmpty(type)) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
            return;
        }

        // The request is asynchronous. The status label set below uses only intent data, so it
        // does not wait for the response.
        requestOrderDetail();

        // A missing order_status extra falls back to 6, which shows a completed label. Under 6,
        // type "2" shows the pickup-complete text and any other type shows the delivery-complete
        // text.
        orderStatus = intent.getIntExtra("order_status", 6);
        if (6 == orderStatus) {
            if ("2".equals(type)) {
                statusText.setText("提货完成");
            } else {
                statusText.setText("配送完成");
            }
        } else if (7 == orderStatus) {
            statusText.setText("退货");
            statusText.setTextColor(Color.parseColor("#474747"));
        } else if (8 == orderStatus) {
            statusText.setText("货物放空");
            statusText.setTextColor(Color.parseColor("#474747"));
        }
    }

    @Override
    protected void loadData() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.btn_left);
        operateButton = (Button) findViewById(R.id.btn_right);
        // The right header button is hidden by default in the shared header, so it is made visible
        // here to give access to the call popup.
        operateButton.setVisibility(View.VISIBLE);

        titleText.setText(R.string.activity_o_details_title);

        backButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                EventBus.getDefault().post(new EventRefresh(3002));
                finish();
                break;
            case R.id.btn_right:
                // Tapping before a successful load would open the popup with no contact data, so
                // the tap is refused with a toast.
                if (null == orderData) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    return;
                }
                // Exceptions thrown while building or showing the popup are printed, and the
                // screen stays open.
                try {
                    showPopup(operateButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popupDoOrderText:
                operateTransport();
                break;
        }
    }

    private void showPopup(View view) {
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popup_phone, null);
            // A full-screen, focusable window, so it covers the screen and receives key events
            // while shown.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            initPopupView(contentView);
        }
        //设置属性
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // A non-null background drawable lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //设置位置
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void initPopupView(View contentView) {
        popupPhoneText = (TextView) contentView.findViewById(R.id.popupPhoneText);
        popupCallLayout = (LinearLayout) contentView.findViewById(R.id.popupCallLayout);

        //根据类型显示联系人和电话
        if ("2".equals(type)) {
            // The text is fixed when the popup is first built, from the orderData present at that
            // time. Concatenation prints "null" for any missing name or phone.
            popupPhoneText.setText("发货人 " + orderData.getSendPeople() + " " + orderData.getSendPhone());
        } else {
            popupPhoneText.setText("收货人 " + orderData.getReceivePeople() + " " + orderData.getReceivePhone());
        }

        popupPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before dialing, so it is already gone when the user
                // returns from the call.
                popupWindow.dismiss();

                if ("2".equals(type)) {
                    // Appending "" turns the phone value into a String; a null value becomes the
                    // text "null".
                    PhoneUtils.callPhone(context, orderData.getSendPhone() + "");
                } else {
                    PhoneUtils.callPhone(context, orderData.getReceivePhone() + "");
                }
            }
        });

        // This area only closes the popup; dialing happens through the phone text above.
        popupCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 请求订单详情
     */
    final void requestOrderDetail() {
        // The server looks up the order by orderId and tid. The token comes from saved login data,
        // and an empty string is sent when no token is stored.
        Map<String, String> params = new HashMap<>();

        params.put("orderId", orderId);
        params.put("tid", tid);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));

        HttpClient.send(ApiUrls.orderDetailUrl, params, new HttpCallback<String>() {

            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                // Marking the layout clickable lets a tap on the error view start a new request.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    SOrderDetails sOrderDetails = gson.fromJson(s, SOrderDetails.class);

                    // Only statuses 200, 400 and 401 are handled. Any other status leaves the
                    // loading view in place, with nothing to tap for a retry.
                    if (200 == sOrderDetails.getStatus()) {
                        loadingLayout.setClickable(false);
                        loadingLayout.showContent();

                        // The lists are stored in fields before bindDetails because the adapters
                        // built there read these fields. A null data object throws at this point
                        // and goes to the catch below, which closes the screen.
                        goodsList = sOrderDetails.getData().getGoods();
                        feeList = sOrderDetails.getData().getFeeInfo();

                        bindDetails(sOrderDetails);
                    } else if (400 == sOrderDetails.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), sOrderDetails.getMsg());
                    } else if (401 == sOrderDetails.getStatus()) {
                        // An expired login closes screens that listen for close code 1000, opens
                        // the login route, finishes this screen and announces the invalid login.
                        ToastUtils.showToast(context, "登录失效，请重新登录");

                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Malformed JSON, or a null value met while binding, ends here; the screen
                    // finishes instead of showing partial data.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context ctx) {
                // When the device is offline, the error view is shown here and false is returned
                // to HttpClient. The layout's clickable flag is not changed in this path, so the
                // retry button is the reliable way to reload.
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if (!isConnected) {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isConnected;
            }
        }, context);
    }

    private void bindDetails(SOrderDetails details) {
        // orderData is kept in a field because the header button guard and the popup read it after
        // binding.
        orderDetails = details;
        orderData = details.getData();

        if (null == orderData) {
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            finish();
            return;
        }

        // 商品
        goodsAdapter = new CommonAdapter<SOrderDetails.DataEntity.GoodsEntity>(context, R.layout.list_item_order_goods, goodsList) {
            @Override
            protected void convert(ViewHolder holder, SOrderDetails.DataEntity.GoodsEntity entity) {
                holder.setText(R.id.goodsNameText, entity.getName());
                holder.setText(R.id.packingText, entity.getPackingName());
                holder.setText(R.id.weightText, entity.getWeight() + "公斤");
                holder.setText(R.id.volumeText, entity.getVolume() + "方");
                holder.setText(R.id.numberText, entity.getNum() + "件");
            }
        };
        goodsListView.setAdapter(goodsAdapter);

        // 费用
        feeAdapter = new CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity>(context, R.layout.list_item_order_fee, feeList) {
            @Override
            protected void convert(ViewHolder holder, SOrderDetails.DataEntity.FeeInfoEntity entity) {
                // Rows alternate colours by position: rows 0, 2 and 4 get light grey, and rows 1,
                // 3 and 5 get white.
                if (holder.getPosition() % 2 == 0) {
                    holder.setBackgroundColor(R.id.linearLayout, Color.parseColor("#F6F6F7"));
                } else {
                    holder.setBackgroundColor(R.id.linearLayout, Color.parseColor("#FFFFFF"));
                }

                holder.setText(R.id.feeNameText, entity.getName());
                // Appending "" converts the fee value to text, whatever its numeric or null value
                // is.
                holder.setText(R.id.feeText, entity.getValue() + "");
            }
        };
        feeListView.setAdapter(feeAdapter);

        // The address, station and contact fields set in this block are overwritten by the type
        // branch below; only the branch's values end up on screen.
        transportCodeText.setText(orderData.getTransportCode());
        sendTimeText.setText(orderData.getSendTime());
        goodsNumberText.setText(orderData.getGoodsNumber());
        addressText.setText(orderData.getReceiveAddr());
        stationText.setText(orderData.getReceiveStieName());
        contactNameText.setText(orderData.getSendPeople());
        contactPhoneText.setText(orderData.getSendPhone());
        receiptCopiesText.setText(orderData.getReceiptCopies() + "份");
        // Only 1 and 0 are mapped; any other notification value leaves the layout's default text.
        if (1 == orderData.getDeliveryNotification()) {
            notificationText.setText("是");
        } else if (0 == orderData.getDeliveryNotification()) {
            notificationText.setText("否");
        }
        receiptNumberText.setText(orderData.getReceiptNumber());
        remarkText.setText(orderData.getRemark());
        insureValueText.setText(orderData.getInsureValue() + "");
        insureRateText.setText(orderData.getInsureRate() + "");
        // Pay types 1 to 4 map to cash, pay on arrival, pay by receipt and monthly settlement. Any
        // other value leaves the field unchanged.
        if (1 == orderData.getPayType()) {
            payTypeText.setText("现金支付");
        } else if (2 == orderData.getPayType()) {
            payTypeText.setText("到付");
        } else if (3 == orderData.getPayType()) {
            payTypeText.setText("回单付");
        } else if (4 == orderData.getPayType()) {
            payTypeText.setText("月结");
        }


        // Type "2" shows sender-side labels, address, site and contact, and the unit name comes
        // from the stock_company string. Any other type shows the receiver-side values with the
        // delivery_company string.
        if ("2".equals(type)) {
            timeLabelText.setText("发货时间：");
            infoTitleText.setText("发货信息");
            unitLabelText.setText("发货单位");
            unitText.setText(getResources().getString(R.string.stock_company));
            addressLabelText.setText("发货地址");

            addressText.setText(orderData.getSendAddr());
            stationText.setText(orderData.getSendStieName());
            contactNameText.setText(orderData.getSendPeople());
            contactPhoneText.setText(orderData.getSendPhone());
        } else {
            timeLabelText.setText("到货时间：");
            infoTitleText.setText("收货信息");
            unitLabelText.setText("收货单位");
            unitText.setText(getResources().getString(R.string.delivery_company));
            addressLabelText.setText("收货地址");

            addressText.setText(orderData.getReceiveAddr());
            stationText.setText(orderData.getReceiveStieName());
            contactNameText.setText(orderData.getReceivePeople());
            contactPhoneText.setText(orderData.getReceivePhone());
        }
    }

    /**
     * 操作物流
     */
    private void operateTransport() {
        // This request uses the key "orderid" in lower case, unlike the detail request. It always
        // sends status "2", together with the stored apiVersion and token, and empty strings are
        // sent when those are absent.
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("status", "2");
        params.put("apiVersion", SharedPrefUtils.getInstance().getString("apiVersion", ""));
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));

        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {

            @Override
            public void onFailure(Request request, Exception e) {
                // The dialog exists only if check found a connection, so it may be null.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String s) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    String msg = object.getString("msg");

                    // On success, the wait-load screen opens for the same order id, this screen
                    // finishes, and listeners for refresh code 3001 are told to reload.
                    if (200 == status) {
                        RouteRequest request = Router.build("activity://order_wait_load");
                        request.putExtra("order_id", orderId);
                        request.start();
                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));
                    } else if (400 == status) {
                        // A 400 response shows the server's own msg text and leaves the screen
                        // open.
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
            public boolean check(Request request, Context ctx) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if (isConnected) {
                    // A new dialog is created on each call and replaces the previous reference. It
                    // can be cancelled, so the user may dismiss it while the request continues.
                    loadingDialog = new LoadingDialog(context, "操作中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, context);
    }
}
