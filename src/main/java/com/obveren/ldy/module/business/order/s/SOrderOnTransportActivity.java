/*
 * Shows one in-transport order and lets the user mark it delivered or returned. The order id,
 * transport id and type come from the launching Intent. loadDetails posts them with the saved
 * login token, parses the reply with Gson, and bindDetails fills the goods list, fee list and info
 * fields, switching labels and contact data to the sender side when type is "2". The delivered and
 * return buttons ask for confirmation and then call updateOrderStatus with 6 or 7; on success that
 * opens the completion screen, finishes this one and posts refresh events. A 401 reply from either
 * request routes the user to the login screen.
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
 * One onClick switch handles the title bar back and more buttons as well as the two status
 * buttons.
 */
public class SOrderOnTransportActivity extends BaseActivity implements View.OnClickListener {

    private LoadingLayout loadingLayout;
    private TextView contactText;
    private LinearLayout cancelLayout;
    /**
     * All of these are filled in bindDetails. When type is "2", receiveSiteNameView,
     * contactNameView, phoneView and addressView show sender data, whatever their names say.
     */
    private TextView transportCodeView, sendTimeView, goodsNumberView, receiveSiteNameView, contactNameView, phoneView, addressView;
    private MyListView goodsListView;
    /**
     * A new adapter is built on each successful load and handed the goodsList read in that load.
     */
    private CommonAdapter<SOrderDetails.DataEntity.GoodsEntity> goodsAdapter;
    private TextView insureValueView, insureRateView;
    private MyListView feeListView;
    private CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity> feeAdapter;
    private TextView payTypeView, receiptCopiesView, deliveryNotificationView, receiptNumberView, remarkView;
    private Button deliveredButton, returnButton;

    /**
     * Read from the Intent extras "order_id", "type" and "t_id". Every reload and every status
     * update first requires all three to be non-empty, and type "2" selects the sender side of the
     * order.
     */
    String orderId, type, transportId;
    private Button retryButton;
    /**
     * Stays null until the first successful bindDetails. The more button checks it before the
     * popup code reads it.
     */
    SOrderDetails.DataEntity orderData;
    private SOrderDetails orderDetails;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private TextView sendTimeLabelView, infoTitleView, unitLabelView, unitNameView, addressLabelView;
    /**
     * Replaced by a new dialog in each updateOrderStatus check that finds a network, and dismissed
     * in that request's callbacks.
     */
    AlertDialog loadingDialog;
    /**
     * Built lazily on the first showPopup and reused for every later showing.
     */
    PopupWindow popupWindow;
    /**
     * Assigned in the loadDetails success branch just before bindDetails passes them to the
     * adapters.
     */
    List<SOrderDetails.DataEntity.GoodsEntity> goodsList;
    List<SOrderDetails.DataEntity.FeeInfoEntity> feeList;

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        // Sets the layout that every findViewById in this class searches.
        setContentView(R.layout.activity_s_order_on_transport);
    }

    @Override
    protected void initView() {

        loadingLayout = (LoadingLayout) findViewById(R.id.s_order_transport_loading);

        transportCodeView = (TextView) findViewById(R.id.s_order_transport_order_number);
        sendTimeView = (TextView) findViewById(R.id.s_order_transport_send_time);
        goodsNumberView = (TextView) findViewById(R.id.s_order_transport_goods_number);

        receiveSiteNameView = (TextView) findViewById(R.id.s_order_transport_receive_stie_name);
        contactNameView = (TextView) findViewById(R.id.s_order_transport_contact_name);
        phoneView = (TextView) findViewById(R.id.s_order_transport_phone);
        addressView = (TextView) findViewById(R.id.s_order_transport_address);

        goodsListView = (MyListView) findViewById(R.id.s_order_transport_goods_list);
        insureValueView = (TextView) findViewById(R.id.s_order_transport_goods_insure_value);
        insureRateView = (TextView) findViewById(R.id.s_order_transport_goods_insure_rate);
        feeListView = (MyListView) findViewById(R.id.s_order_transport_fee_list);

        payTypeView = (TextView) findViewById(R.id.s_order_transport_pay_type);
        receiptCopiesView = (TextView) findViewById(R.id.s_order_transport_receipt_copies);
        deliveryNotificationView = (TextView) findViewById(R.id.s_order_transport_delivery_notification);
        receiptNumberView = (TextView) findViewById(R.id.s_order_transport_receipt_number);
        remarkView = (TextView) findViewById(R.id.s_order_transport_remark);

        deliveredButton = (Button) findViewById(R.id.s_order_transport_delivered);
        returnButton = (Button) findViewById(R.id.s_order_transport_return);

        sendTimeLabelView = (TextView) findViewById(R.id.s_order_transport_send_time_label);
        infoTitleView = (TextView) findViewById(R.id.s_order_transport_receive_info);
        unitLabelView = (TextView) findViewById(R.id.s_order_transport_receive_stie_name_label);
        unitNameView = (TextView) findViewById(R.id.s_order_transport_receive_info_title);
        addressLabelView = (TextView) findViewById(R.id.s_order_transport_address_label);

        deliveredButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        // setOnClickListener also makes the layout clickable. bindDetails turns that off once
        // content shows, and the error branches turn it back on, so only an error state reloads on
        // a tap.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fails fast rather than sending a request with empty ids.
                if (TextUtils.isEmpty(orderId) ||
                        TextUtils.isEmpty(transportId) ||
                        TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                    return;
                }
                loadingLayout.showLoading();
                loadDetails();
            }
        });

        retryButton = (Button) findViewById(R.id.btn_reload);
        // The retry button repeats the same check and reload as tapping the loading layout.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) ||
                        TextUtils.isEmpty(transportId) ||
                        TextUtils.isEmpty(type)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                    return;
                }
                loadingLayout.showLoading();
                loadDetails();
            }
        });

    }

    @Override
    protected void initListener() {
        // The loading view is shown before the extras are read, so the user sees it while the
        // first request runs.
        loadingLayout.showLoading();
        loadingLayout.showLoading();

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {

            // These same three keys are passed on to the completion screen in updateOrderStatus.
            orderId = intent.getStringExtra("order_id");
            type = intent.getStringExtra("type");
            transportId = intent.getStringExtra("t_id");
            if (TextUtils.isEmpty(orderId) ||
                    TextUtils.isEmpty(transportId) ||
                    TextUtils.isEmpty(type)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
                return;
            }
            // Only reached when all three extras are non-empty.
            loadDetails();
        }
    }

    @Override
    protected void loadData() {

        titleView = (TextView) findViewById(R.id.common_title_bar_title);
        backButton = (Button) findViewById(R.id.common_title_bar_back_btn);
        moreButton = (Button) findViewById(R.id.common_title_bar_more_btn);
        // Makes the more button visible so the contact popup can be reached.
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.s_order_on_transport);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.common_title_bar_more_btn:
                // The popup dereferences orderData, so before details have loaded this only shows
                // a toast.
                if (orderData == null) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                } else {
                    showPopup(moreButton);
                }
                break;
            // Delivered: after confirmation the order is sent with status 6. Cancel only closes
            // the dialog.
            case R.id.s_order_transport_delivered:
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
                                updateOrderStatus(6);
                            }
                        })
                        .show();
                break;
            // Return: after confirmation the order is sent with status 7.
            case R.id.s_order_transport_return:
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
                                updateOrderStatus(7);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    private void showPopup(View view) {
        // fillPopup runs only when the popup is first built. The contact label therefore reflects
        // orderData at first opening, while the call handler reads orderData at the moment it is
        // tapped.
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.pop_layout, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            fillPopup(contentView);
        }
        // These settings are reapplied on every showing, not only when the popup is built.
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions a PopupWindow needs a background drawable for outside touches
        // and the back key to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window is full screen and centred over the anchor's window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void fillPopup(View contentView) {
        contactText = (TextView) contentView.findViewById(R.id.contact);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.cancel_btn);

        // Type "2" shows and calls the sender; every other type shows and calls the receiver,
        // matching the labels set in bindDetails.
        if ("2".equals(type)) {
            contactText.setText("发货人 " + orderData.getSendPeople() + " " + orderData.getSendPhone());
        } else {
            contactText.setText("收货人 " + orderData.getReceivePeople() + " " + orderData.getReceivePhone());
        }

        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the dialer is opened.
                popupWindow.dismiss();
                if ("2".equals(type)) {
                    // Concatenating with "" turns the phone value into the String that callPhone
                    // is given.
                    PhoneUtils.callPhone(context, orderData.getSendPhone() + "");
                } else {
                    PhoneUtils.callPhone(context, orderData.getReceivePhone() + "");
                }
            }
        });
        // The cancel area only closes the popup.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Posts orderId, tid and the token stored under "login_token" to the detail URL. All UI
     * effects of the request happen in the three callbacks below.
     */
    final void loadDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("tid", transportId);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.orderDetailUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context requestContext) {
                // Runs before the request is sent. When offline it shows a toast and the error
                // view, and returns false to HttpClient.send.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (!networkAvailable) {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return networkAvailable;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Any exception here, such as malformed JSON or a null data object when
                    // getData() is read below, is caught, and the screen closes.
                    SOrderDetails tempOrderDetails = new Gson().fromJson(response, SOrderDetails.class);
                    // Only 200, 400 and 401 are handled; any other status leaves the loading view
                    // as it is.
                    if (200 == tempOrderDetails.getStatus()) {
                        // The lists are stored before bindDetails because the adapters created
                        // there read these fields.
                        goodsList = tempOrderDetails.getData().getGoods();
                        feeList = tempOrderDetails.getData().getFeeInfo();
                        bindDetails(tempOrderDetails);
                    } else if (400 == tempOrderDetails.getStatus()) {
                        // Made clickable so a tap on the error view retries the load.
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), tempOrderDetails.getMsg());
                    } else if (401 == tempOrderDetails.getStatus()) {
                        // Login expired: posts EventClose with code 1000, opens the login route,
                        // finishes this screen and then posts EventLoginInvalid(true).
                        ToastUtils.showToast(context, "登录失效，请重新登录");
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

            @Override
            public void onFailure(Request request, Exception e) {
                // Transport failure: shows the error view and makes it tappable so the user can
                // retry.
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

        }, context);
    }

    /**
     * Fills every view from one parsed reply. Because the side-specific branch at the end
     * overwrites the shared fields, the order of the steps matters.
     */
    private void bindDetails(SOrderDetails tempOrderDetails) {

        orderDetails = tempOrderDetails;
        orderData = orderDetails.getData();
        if (orderData == null) {
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            finish();
            return;
        }

        //goods list
        goodsAdapter = new CommonAdapter<SOrderDetails.DataEntity.GoodsEntity>(context, R.layout.item_goods_transport_good_s, goodsList) {
            @Override
            protected void convert(ViewHolder holder, SOrderDetails.DataEntity.GoodsEntity entity) {
                holder.setText(R.id.goods_last_name, entity.getName());
                holder.setText(R.id.goods_last_packing_type, entity.getPackingName());
                holder.setText(R.id.goods_last_weight, entity.getWeight() + "公斤");
                holder.setText(R.id.goods_last_volume, entity.getVolume() + "方");
                holder.setText(R.id.goods_last_number, entity.getNum() + "件");
            }
        };
        goodsListView.setAdapter(goodsAdapter);

        //fee list
        feeAdapter = new CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity>(context, R.layout.item_trans_fee_s, feeList) {
            @Override
            protected void convert(ViewHolder holder, SOrderDetails.DataEntity.FeeInfoEntity entity) {
                // Alternates the row background: positions 0, 2, 4… get #F6F6F7 and positions 1,
                // 3, 5… get white.
                if (holder.getPosition() % 2 == 0) {
                    holder.setBackgroundColor(R.id.fee_last_layout, Color.parseColor("#F6F6F7"));
                } else {
                    holder.setBackgroundColor(R.id.fee_last_layout, Color.parseColor("#FFFFFF"));
                }
                holder.setText(R.id.fee_last_name, entity.getName());
                // Concatenating with "" makes the fee value a String before it is set as text.
                holder.setText(R.id.fee_last_value, entity.getValue() + "");
            }
        };
        feeListView.setAdapter(feeAdapter);

        //order info
        transportCodeView.setText(orderData.getTransportCode());
        sendTimeView.setText(orderData.getSendTime());
        goodsNumberView.setText(orderData.getGoodsNumber());

        // These four fields are set again in the branch below for the side chosen by type, so the
        // later values are the ones shown.
        addressView.setText(orderData.getReceiveAddr());
        receiveSiteNameView.setText(orderData.getReceiveStieName());
        contactNameView.setText(orderData.getSendPeople());
        phoneView.setText(orderData.getSendPhone());

        // The copy count gets a suffix, so 2 becomes "2份".
        receiptCopiesView.setText(orderData.getReceiptCopies() + "份");
        // 1 shows yes and 0 shows no; any other value leaves the view's existing text unchanged.
        if (1 == orderData.getDeliveryNotification()) {
            deliveryNotificationView.setText("是");
        } else if (0 == orderData.getDeliveryNotification()) {
            deliveryNotificationView.setText("否");
        }
        receiptNumberView.setText(orderData.getReceiptNumber());
        remarkView.setText(orderData.getRemark());

        // Concatenating with "" turns the insured value and rate into text.
        insureValueView.setText(orderData.getInsureValue() + "");
        insureRateView.setText(orderData.getInsureRate() + "");

        //pay type
        if (1 == orderData.getPayType()) {
            payTypeView.setText("现金支付");
        } else if (2 == orderData.getPayType()) {
            payTypeView.setText("到付");
        } else if (3 == orderData.getPayType()) {
            payTypeView.setText("回单付");
        } else if (4 == orderData.getPayType()) {
            payTypeView.setText("月结");
        }

        //labels
        if ("2".equals(type)) {
            sendTimeLabelView.setText("发货时间：");
            infoTitleView.setText("发货信息");
            unitLabelView.setText("发货单位");
            unitNameView.setText(getResources().getString(R.string.label_s_send_info));
            addressLabelView.setText("发货地址");
            addressView.setText(orderData.getSendAddr());

            receiveSiteNameView.setText(orderData.getSendStieName());
            contactNameView.setText(orderData.getSendPeople());
            phoneView.setText(orderData.getSendPhone());

        } else {
            // Every other type shows arrival time, receiving labels and receiver address, site,
            // name and phone.
            sendTimeLabelView.setText("到货时间：");
            infoTitleView.setText("收货信息");
            unitLabelView.setText("收货单位");
            unitNameView.setText(getResources().getString(R.string.label_s_receive_info));
            addressLabelView.setText("收货地址");
            addressView.setText(orderData.getReceiveAddr());

            receiveSiteNameView.setText(orderData.getReceiveStieName());
            contactNameView.setText(orderData.getReceivePeople());
            phoneView.setText(orderData.getReceivePhone());
        }

        // Tap-to-reload is turned off first, so tapping the loaded content does not start another
        // request.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }

    /**
     * finalStatus comes from the confirm dialogs: 6 for delivered, 7 for returned. It is sent with
     * the ids, the type and the login token.
     */
    private void updateOrderStatus(final int finalStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("type", type);
        params.put("transportid", transportId);
        // The status is sent as a decimal string, so 6 becomes "6".
        params.put("status", finalStatus + "");
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));

        HttpClient.send(ApiUrls.operateOrderUrl, params, new HttpCallback<String>() {

            @Override
            public boolean check(Request request, Context requestContext) {
                // The progress dialog is created and shown only when a network is available. Its
                // message is chosen by status: 6 reads as completing delivery, any other value as
                // returning.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (networkAvailable) {
                    if (6 == finalStatus) {
                        loadingDialog = new LoadingDialog(context, "送货完成中");
                    } else {
                        loadingDialog = new LoadingDialog(context, "退货中");
                    }
                    // The user can close the dialog with back or an outside touch.
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return networkAvailable;
            }

            @Override
            public void onSuccess(String response) {
                // loadingDialog is assigned only in check when the network is up, and it may
                // still be null.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    // getInt and getString throw when "status" or "msg" is missing, so even a
                    // success reply needs both; the catch below handles that case.
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String failedMsg = jsonObject.getString("msg");

                    // On success, opens the completion screen with the same ids and type, finishes
                    // this screen and posts EventRefresh with codes 3001 and 3000.
                    if (200 == status) {
                        RouteRequest request = Router.build("activity://s_order_complete");
                        // Any finalStatus other than 6 is passed on as 7; for example, 6 gives
                        // order_status 6 and 7 gives 7.
                        if (6 == finalStatus) {
                            request.putExtra("order_status", 6);
                        } else {
                            request.putExtra("order_status", 7);
                        }
                        request.putExtra("order_id", orderId);
                        request.putExtra("t_id", transportId);
                        request.putExtra("type", type);
                        request.start();
                        finish();
                        EventBus.getDefault().post(new EventRefresh(3001));
                        EventBus.getDefault().post(new EventRefresh(3000));
                    } else if (400 == status) {
                        // Shows the server's own message and keeps the screen open so the user can
                        // try again.
                        ToastUtils.showToast(getApplicationContext(), failedMsg);
                    } else if (401 == status) {
                        // Same login-expired flow as in loadDetails.
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        Router.build("activity://login").start();
                        finish();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // A parse error shows the server-busy toast and leaves the screen open.
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // The dialog may never have been created if this request's check found no network.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }
        }, context);
    }

}
