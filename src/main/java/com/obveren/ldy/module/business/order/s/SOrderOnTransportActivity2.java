/*
 * Shows the details of one in-transport order and lets the user mark its transport as finished.
 * initListener reads order_id, type and t_id from the launching intent and requires all three to
 * be non-empty. It then posts them, with the saved login token, to the order-detail endpoint. A
 * reply with status 200 fills the goods and fee lists and the text fields, and swaps labels and
 * sender/receiver values depending on whether type equals "2". Each complete button asks for
 * confirmation and then posts status 6 or 8 to the operate endpoint, which on success routes to
 * the completion screen.
 */
package com.obveren.ldy.module.business.order.s;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.config.ApiUrls;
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

/**
 * Both server calls treat a 401 status the same way: post EventClose(1000), open the login route,
 * finish, then post EventLoginInvalid(true). The contact popup reads orderData, so it can only
 * open after a detail load has succeeded.
 */
public class SOrderOnTransportActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private Button backButton;
    LoadingLayout loadingLayout;
    private Button closeButton;
    private Button contactButton;

    /**
     * Filled by showOrderDetails. receiveAddrText, receiveStationText, sendPeopleText and
     * sendPhoneText hold either sender or receiver values, chosen by type.
     */
    private TextView transportCodeText, sendTimeText, goodsNumberText, receiveStationText, sendPeopleText,
            sendPhoneText, receiveAddrText, insureValueText, insureRateText, payTypeText, receiptCopiesText,
            deliveryNotificationText, receiptNumberText, remarkText;
    /**
     * goodsList and feeList are set from a 200 detail reply just before showOrderDetails builds
     * the adapters over them; both are null until then.
     */
    List<SOrderDetails.DataEntity.GoodsEntity> goodsList;
    private CommonAdapter<SOrderDetails.DataEntity.GoodsEntity> goodsAdapter;
    private MyListView goodsListView;
    List<SOrderDetails.DataEntity.FeeInfoEntity> feeList;
    private CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity> feeAdapter;
    private MyListView feeListView;
    private Button completeAltButton, completeButton;
    /**
     * Copied from intent extras in initListener and sent with every request. A type of "2"
     * switches the screen and the contact popup to the sender side.
     */
    String orderId, type, transportId;
    private SOrderDetails orderDetails;
    /**
     * orderData is null until showOrderDetails runs; the contact button checks it before opening
     * the popup.
     */
    SOrderDetails.DataEntity orderData;

    /**
     * contactPopup is built on its first open and reused afterwards, so its text comes from the
     * order data present at that first open.
     */
    PopupWindow contactPopup;
    private TextView popupContactText;
    private LinearLayout popupLayout;
    /**
     * Created afresh in check of each updateOrderStatus call, and only when a network connection
     * is available.
     */
    AlertDialog progressDialog;
    /**
     * Labels whose text showOrderDetails rewrites for the sender side (type "2") or the receiver
     * side.
     */
    private TextView timeLabelText, infoLabelText, unitLabelText, companyLabelText, addressLabelText;

    /**
     * Only sets the content view; the order ids are read from getIntent in initListener, not from
     * this bundle.
     */
    @Override
    protected void initExtras(Bundle extras) {
        setContentView(R.layout.ldy_s_order_on_transport);
    }

    @Override
    protected void initView() {
        // Binds every detail view. Click listeners are attached here, but the toolbar buttons are
        // bound later in loadData.
        loadingLayout = ((LoadingLayout) findViewById(R.id.loading_layout));
        transportCodeText = ((TextView) findViewById(R.id.tv_s_order_on_transport_code));
        sendTimeText = ((TextView) findViewById(R.id.tv_s_order_on_transport_time));
        goodsNumberText = ((TextView) findViewById(R.id.tv_s_order_on_transport_number));
        receiveStationText = ((TextView) findViewById(R.id.tv_s_order_on_transport_receive_station));
        sendPeopleText = ((TextView) findViewById(R.id.tv_s_order_on_transport_send_people));
        sendPhoneText = ((TextView) findViewById(R.id.tv_s_order_on_transport_send_phone));
        receiveAddrText = ((TextView) findViewById(R.id.tv_s_order_on_transport_send_addr));
        goodsListView = ((MyListView) findViewById(R.id.lv_s_order_on_transport_goods));
        insureValueText = ((TextView) findViewById(R.id.tv_s_order_on_insure_value));
        insureRateText = ((TextView) findViewById(R.id.tv_s_order_on_insure_rate));
        feeListView = ((MyListView) findViewById(R.id.lv_s_order_on_transport_fee_info));
        payTypeText = ((TextView) findViewById(R.id.tv_s_order_on_transport_pay_type));
        receiptCopiesText = ((TextView) findViewById(R.id.tv_s_order_on_transport_copies));
        deliveryNotificationText = ((TextView) findViewById(R.id.tv_s_order_on_transport_notification));
        receiptNumberText = ((TextView) findViewById(R.id.tv_s_order_on_transport_receipt_number));
        remarkText = ((TextView) findViewById(R.id.tv_s_order_on_transport_remark));
        completeAltButton = ((Button) findViewById(R.id.btn_s_order_on_transport_complete_alt));
        completeButton = ((Button) findViewById(R.id.btn_s_order_on_transport_complete));

        timeLabelText = ((TextView) findViewById(R.id.tv_s_order_on_transport_time_label));
        infoLabelText = ((TextView) findViewById(R.id.tv_s_order_on_transport_info));
        unitLabelText = ((TextView) findViewById(R.id.tv_s_order_on_transport_unit));
        companyLabelText = ((TextView) findViewById(R.id.tv_s_order_on_transport_company));
        addressLabelText = ((TextView) findViewById(R.id.tv_s_order_on_transport_send_addr_label));

        completeAltButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // A tap on the loading layout retries the detail request when all three ids are present,
        // otherwise it closes the screen. The failure paths of loadOrderDetails make the layout
        // clickable, and showOrderDetails turns clicks off once content is shown.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(transportId) || TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadOrderDetails();
                }
            }
        });
        backButton = ((Button) findViewById(R.id.btn_back));
        // Runs the same id check and detail reload as the loading-layout tap.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(transportId) || TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadOrderDetails();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // Starts the first detail load once the extras pass the check.
        loadingLayout.showLoading();
        loadingLayout.showLoading();
        Intent data = getIntent();
        // A null intent, or any empty extra among order_id, type and t_id, shows a toast and
        // finishes, so loadOrderDetails never sends a missing id from here.
        if (data == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            orderId = data.getStringExtra("order_id");
            type = data.getStringExtra("type");
            transportId = data.getStringExtra("t_id");
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(transportId) || TextUtils.isEmpty(type)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadOrderDetails();
            }
        }
    }

    @Override
    protected void loadData() {
        // Binds the toolbar views, shows the contact button, sets the title, and routes close and
        // contact clicks to onClick.
        titleText = ((TextView) findViewById(R.id.tv_base_toolbar_title));
        closeButton = ((Button) findViewById(R.id.btn_base_toolbar_close));
        contactButton = ((Button) findViewById(R.id.btn_base_toolbar_contact));
        contactButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.txt_s_details);
        closeButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_s_order_on_transport_complete_alt://放空
                // Cancel only dismisses the dialog. Confirm dismisses it and sends status 8.
                new DialogBuilder(context).setTitle("提示").setMessage("请您确认已经完成运输任务").setGravity(Gravity.LEFT)
                        .setNegativeButton("取消", new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int i) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int i) {
                                dialog.dismiss();
                                updateOrderStatus(8);
                            }
                        }).show();
                break;
            case R.id.btn_s_order_on_transport_complete:
                // Same confirmation dialog as above, but confirming sends status 6.
                new DialogBuilder(context).setTitle("提示").setMessage("请您确认已经完成运输任务").setGravity(Gravity.LEFT)
                        .setNegativeButton("取消", new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int i) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int i) {
                                dialog.dismiss();
                                updateOrderStatus(6);
                            }
                        }).show();
                break;
            case R.id.btn_base_toolbar_close:
                finish();
                break;
            case R.id.btn_base_toolbar_contact:
                // initPopupViews reads fields of orderData, so the popup is refused until a detail
                // load has set it.
                if (orderData == null) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                } else {
                    showContactPopup(contactButton);
                }
                break;
        }
    }

    /**
     * The first call inflates the popup layout and fills its views. Later calls only reapply the
     * window settings and show the same popup, centred over the anchor's window.
     */
    private void showContactPopup(View anchor) {
        if (contactPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.ldy_popup_view_contact, null);
            contactPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPopupViews(contentView);
        }
        // These settings are reapplied on every open. The popup is focusable and touchable
        // outside, and has a non-null background, so touches outside it can dismiss it.
        contactPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        contactPopup.setBackgroundDrawable(new BitmapDrawable()); // 空白背景
        contactPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        contactPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * When type is "2" the popup shows the sender's name and phone; otherwise it shows the
     * receiver's. For example, a receiver named A with phone 123 gives "收货人 A 123".
     */
    private void initPopupViews(View view) {
        popupContactText = ((TextView) view.findViewById(R.id.tv_popup_contact));
        popupLayout = ((LinearLayout) view.findViewById(R.id.ll_popup_contact));
        if ("2".equals(type)) {
            popupContactText.setText("发货人 " + orderData.getSendPeople() + " " + orderData.getSendPhone());
        } else {
            popupContactText
                    .setText("收货人 " + orderData.getReceivePeople() + " " + orderData.getReceivePhone());
        }

        // Dismisses the popup before dialling. The "" + prefix turns a null phone into the string
        // "null" instead of passing null to PhoneUtils.
        popupContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactPopup.dismiss();
                if ("2".equals(type)) {
                    PhoneUtils.callPhone(context, "" + orderData.getSendPhone());
                } else {
                    PhoneUtils.callPhone(context, "" + orderData.getReceivePhone());
                }
            }
        });

        // A tap on the outer layout, outside the contact text, only dismisses the popup.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactPopup.dismiss();
            }
        });
    }

    /**
     * Description:加载订单详情数据
     * <p/>
     * void
     */
    final void loadOrderDetails() {
        // The detail request uses the keys orderId, tid and token. The token falls back to an
        // empty string when none is saved.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("tid", transportId);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        // check runs with the activity's own context; when no network is available it returns
        // false after showing a toast and the error layout.
        HttpClient.send(ApiUrls.orderDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // Shows the error layout and makes it clickable, so a tap on it reruns this
                // request.
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Any exception while parsing or handling the reply, including a null data
                    // object, is caught below; it shows a toast and finishes the screen.
                    SOrderDetails orderDetails = new Gson().fromJson(response, SOrderDetails.class);
                    // The lists are stored before showOrderDetails because the adapters built
                    // there read goodsList and feeList, not the argument.
                    if (200 == orderDetails.getStatus()) {
                        goodsList = orderDetails.getData().getGoods();
                        feeList = orderDetails.getData().getFeeInfo();
                        showOrderDetails(orderDetails);
                    } else if (400 == orderDetails.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), orderDetails.getMsg());
                    } else if (401 == orderDetails.getStatus()) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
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
                // Uses the outer activity's context field rather than the context parameter passed
                // to check.
                boolean isConnected = NetworkUtils.isNetworkAvailable(SOrderOnTransportActivity2.this.context);
                if (!isConnected) {
                    ToastUtils.showToast(SOrderOnTransportActivity2.this.context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isConnected;
            }
        }, context);
    }

    /**
     * Description:展示订单详情
     *
     * @param orderDetails SOrderDetails void
     */
    private void showOrderDetails(SOrderDetails orderDetails) {
        // Keeps the whole reply and its data object. A null data object shows a toast and finishes
        // without touching the views.
        this.orderDetails = orderDetails;
        orderData = orderDetails.getData();
        if (orderData == null) {
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            finish();
        } else {
            // Each goods row shows name, packing name, weight with 公斤, volume with 方 and count
            // with 件; for example, a weight of 12.5 shows as "12.5公斤".
            goodsAdapter = new CommonAdapter<SOrderDetails.DataEntity.GoodsEntity>(context,
                    R.layout.ldy_item_order_details_goods, goodsList) {
                @Override
                protected void convert(ViewHolder holder, SOrderDetails.DataEntity.GoodsEntity entity) {
                    holder.setText(R.id.tv_item_order_details_goods_name, entity.getName());
                    holder.setText(R.id.tv_item_order_details_goods_type, entity.getPackingName());
                    holder.setText(R.id.tv_item_order_details_goods_weight, entity.getWeight() + "公斤");
                    holder.setText(R.id.tv_item_order_details_goods_bulk, entity.getVolume() + "方");
                    holder.setText(R.id.tv_item_order_details_goods_package_num, entity.getNum() + "件");
                }
            };

            goodsListView.setAdapter(goodsAdapter);

            feeAdapter = new CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity>(context,
                    R.layout.ldy_item_order_details_fee_detail, feeList) {
                // Alternates row colours by list position: positions 0, 2, 4 get #F6F6F7 and odd
                // positions get white. Values are converted with + "" so numbers and nulls both
                // become text.
                @Override
                protected void convert(ViewHolder holder, SOrderDetails.DataEntity.FeeInfoEntity entity) {
                    // 设置背景颜色
                    if (holder.getPosition() % 2 == 0) {
                        holder.setBackgroundColor(R.id.ll_item_order_details_fee_detail, Color.parseColor("#F6F6F7"));
                    } else {
                        holder.setBackgroundColor(R.id.ll_item_order_details_fee_detail, Color.parseColor("#FFFFFF"));
                    }
                    holder.setText(R.id.tv_item_order_details_fee_name, entity.getName());
                    holder.setText(R.id.tv_item_order_details_fee_value, entity.getValue() + "");
                }
            };

            feeListView.setAdapter(feeAdapter);

            // 基本信息
            transportCodeText.setText(orderData.getTransportCode());
            // These fields are filled with receiver-side values first; the type branch below
            // overwrites the address, station, person and phone fields.
            sendTimeText.setText(orderData.getSendTime());
            goodsNumberText.setText(orderData.getGoodsNumber());
            receiveAddrText.setText(orderData.getReceiveAddr());
            receiveStationText.setText(orderData.getReceiveStieName());
            sendPeopleText.setText(orderData.getSendPeople());
            sendPhoneText.setText(orderData.getSendPhone());
            // Adds the 份 suffix, so 2 copies shows as "2份".
            receiptCopiesText.setText(orderData.getReceiptCopies() + "份");
            // A delivery notification of 1 shows 是 and 0 shows 否; any other value leaves the
            // view's current text.
            if (1 == orderData.getDeliveryNotification()) {
                deliveryNotificationText.setText("是");
            } else if (orderData.getDeliveryNotification() == 0) {
                deliveryNotificationText.setText("否");
            }
            receiptNumberText.setText(orderData.getReceiptNumber());
            remarkText.setText(orderData.getRemark());
            insureValueText.setText(orderData.getInsureValue() + "");
            insureRateText.setText(orderData.getInsureRate() + "");
            // 支付方式
            if (1 == orderData.getPayType()) {
                // Pay types 1 to 4 map to cash, pay on arrival, pay on receipt and monthly
                // settlement; any other value leaves the view's current text.
                payTypeText.setText("现金支付");
            } else if (2 == orderData.getPayType()) {
                payTypeText.setText("到付");
            } else if (3 == orderData.getPayType()) {
                payTypeText.setText("回单付");
            } else if (4 == orderData.getPayType()) {
                payTypeText.setText("月结");
            }

            // Type "2" relabels the block as sending information and fills it from the send
            // fields. Any other type keeps the receiving labels and receiver data.
            if ("2".equals(type)) {
                timeLabelText.setText("发货时间：");
                infoLabelText.setText("发货信息");
                unitLabelText.setText("发货单位");
                companyLabelText.setText(getResources().getString(R.string.text_send_people));
                addressLabelText.setText("发货地址");
                receiveAddrText.setText(orderData.getSendAddr());
                receiveStationText.setText(orderData.getSendStieName());
                sendPeopleText.setText(orderData.getSendPeople());
                sendPhoneText.setText(orderData.getSendPhone());
            } else {
                timeLabelText.setText("到货时间：");
                infoLabelText.setText("收货信息");
                unitLabelText.setText("收货单位");
                companyLabelText.setText(getResources().getString(R.string.text_receive_people));
                addressLabelText.setText("收货地址");
                receiveAddrText.setText(orderData.getReceiveAddr());
                receiveStationText.setText(orderData.getReceiveStieName());
                sendPeopleText.setText(orderData.getReceivePeople());
                sendPhoneText.setText(orderData.getReceivePhone());
            }

            // Clicks on the loading layout are turned off once content shows, so taps on the
            // details no longer reload them.
            loadingLayout.setClickable(false);
            loadingLayout.showContent();
        }
    }

    /**
     * Description:操作订单 8-放空，6-提货完成
     *
     * @param status void
     */
    private void updateOrderStatus(final int status) {
        // The operate request uses lowercase keys (orderid, transportid), unlike the detail
        // request. It sends status as a decimal string, such as "6".
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("type", type);
        params.put("transportid", transportId);
        params.put("status", status + "");
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        // check builds and shows the progress dialog only when the network is up; both result
        // callbacks dismiss it when it exists.
        HttpClient.send(ApiUrls.operateOrderUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // progressDialog is created only when check found a connection, so it can still
                // be null here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The order state is left unchanged on the screen, so the user can press a
                // complete button again.
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    // Parsed with JSONObject; a missing status or msg key throws and is caught
                    // below, which shows a toast without closing the screen.
                    JSONObject obj = new JSONObject(response);
                    int ret = obj.getInt("status");
                    String message = obj.getString("msg");
                    if (200 == ret) {
                        // The completion screen gets order_status 6 when status was 6, and 8 for
                        // any other value, along with the three ids of this order.
                        RouteRequest request = Router.build("activity://s_order_complete");
                        if (6 == status) {
                            request.putExtra("order_status", 6);
                        } else {
                            request.putExtra("order_status", 8);
                        }
                        request.putExtra("order_id", orderId);
                        request.putExtra("t_id", transportId);
                        request.putExtra("type", type);
                        request.start();
                        // Finishes this screen, then posts EventRefresh(3001) and
                        // EventRefresh(3000).
                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));
                        EventBus.getDefault().post(new EventRefresh(3000));
                    } else if (400 == ret) {
                        // A 400 status shows the server's msg and keeps this screen open.
                        ToastUtils.showToast(getApplicationContext(), message);
                    } else if (401 == ret) {
                        // Same lost-login sequence as in loadOrderDetails: close event, login
                        // route, finish, invalid-login event.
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
                boolean isConnected = NetworkUtils.isNetworkAvailable(SOrderOnTransportActivity2.this.context);
                if (isConnected) {
                    // Status 6 labels the dialog 提货完成中; any other status labels it 放空中.
                    if (6 == status) {
                        progressDialog = new LoadingDialog(SOrderOnTransportActivity2.this.context, "提货完成中");
                    } else {
                        progressDialog = new LoadingDialog(SOrderOnTransportActivity2.this.context, "放空中");
                    }
                    // The dialog can be cancelled with back or by an outside touch.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    // When offline, only a toast is shown and no dialog is created; returning
                    // false stops the request.
                    ToastUtils.showToast(SOrderOnTransportActivity2.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, context);
    }

}
