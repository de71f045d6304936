/*
 * Shows the details of a transport order (goods, fees, insurance, payment and one party's contact)
 * and lets the user confirm it. initListener reads the order_id, t_id and type extras, and
 * loadOrderDetails fetches the order detail. On a 200 status, showOrderDetails stores the data in
 * orderData and fills the views and both list adapters. orderData must be set before the confirm
 * button can open the contact popup, which reads it. confirmOrder posts status "2" for the order.
 * In both requests a 401 reply closes screens through EventBus, opens the login route and finishes
 * this activity.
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
 * @Description: 发货确认
 */
public class SOrderWaitConfirmActivity extends BaseActivity implements View.OnClickListener {

    // 公共控件
    LoadingLayout loadingLayout; // 加载中布局
    private TextView tvTitle; // 标题
    /**
     * btnConfirm is wired and made visible in loadData; btnRetry repeats the same id check and
     * reload as a tap on the loading layout.
     */
    private Button btnBack, btnConfirm, btnRetry; // 返回、确认、重试按钮

    // 基本信息
    private TextView tvTransportCode, tvSendTime, tvGoodsNumber, tvReceiptCopies,
            tvDeliveryNotice, tvReceiptNumber, tvRemark, tvStation, tvPeople, tvPhone,
            tvAddress, tvTimeLabel, tvUnitLabel;
    /**
     * Filled by goodsAdapter in showOrderDetails; feeListView below is filled by feeAdapter the
     * same way.
     */
    private MyListView goodsListView;

    // 价格信息
    private TextView tvInsureValue, tvInsureRate, tvPayType, tvInfoLabel, tvUnit;
    private MyListView feeListView;

    // 适配器
    private CommonAdapter<SOrderDetails.DataEntity.GoodsEntity> goodsAdapter;
    private CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity> feeAdapter;

    // 数据
    String orderId, tId, orderType;
    /**
     * Stays null until a 200 response reaches showOrderDetails; the btn_confirm branch of onClick
     * checks it because initPopup dereferences it without a check.
     */
    SOrderDetails.DataEntity orderData; // 订单详情
    /**
     * Both lists are assigned in onSuccess just before showOrderDetails runs, because the adapters
     * created there read these fields rather than the response.
     */
    List<SOrderDetails.DataEntity.GoodsEntity> goodsList; // 货物列表
    List<SOrderDetails.DataEntity.FeeInfoEntity> feeList; // 费用信息列表

    private SOrderDetails orderDetails;

    // 弹窗
    PopupWindow popupWindow; // 窗口
    private TextView tvContact; // 联系人
    private LinearLayout layoutContact; // 布局

    /**
     * Declared as AlertDialog but holds a new LoadingDialog created in confirmOrder's check each
     * time the network is available; the callbacks dismiss the most recent one.
     */
    AlertDialog loadingDialog; // 对话框

    @Override
    protected void initExtras(Bundle savedInstanceState) {
        // The layout must be set here, because initView and loadData look up their views in it.
        setContentView(R.layout.activity_order_wait_confirm);
    }

    @Override
    protected void initView() {

        // Must be assigned before initListener runs, since initListener calls showLoading on it
        // straight away.
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        tvTransportCode = (TextView) findViewById(R.id.tv_transport_code);
        tvSendTime = (TextView) findViewById(R.id.tv_send_time);
        tvGoodsNumber = (TextView) findViewById(R.id.tv_goods_number);
        tvStation = (TextView) findViewById(R.id.tv_station);
        tvPeople = (TextView) findViewById(R.id.tv_people);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        goodsListView = (MyListView) findViewById(R.id.goods_listview);

        tvInsureValue = (TextView) findViewById(R.id.tv_insure_value);
        tvInsureRate = (TextView) findViewById(R.id.tv_insure_rate);
        feeListView = (MyListView) findViewById(R.id.fee_listview);
        tvPayType = (TextView) findViewById(R.id.tv_paytype);

        tvReceiptCopies = (TextView) findViewById(R.id.tv_receipt_copies);
        tvDeliveryNotice = (TextView) findViewById(R.id.tv_delivery_notice);
        tvReceiptNumber = (TextView) findViewById(R.id.tv_receipt_number);
        tvRemark = (TextView) findViewById(R.id.tv_remark);

        tvTimeLabel = (TextView) findViewById(R.id.tv_time_label);
        tvInfoLabel = (TextView) findViewById(R.id.tv_info_label);
        tvUnitLabel = (TextView) findViewById(R.id.tv_unit_label);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        // The field for this view is declared further down, next to loadOrderDetails.
        tvAddressLabel = (TextView) findViewById(R.id.tv_address_label);

        // 加载失败后可以重新尝试加载数据
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout becomes clickable only after a failed load, so a tap retries the
                // request. Unlike initListener, this check ignores orderType.
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(tId)) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                } else {
                    loadingLayout.showLoading();
                    loadOrderDetails();
                }
            }
        });

        btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(tId)) {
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

        // The loading view goes up before the extras are read; a failed check finishes the
        // activity instead of leaving the spinner.
        loadingLayout.showLoading(); // 开始加载

        // 读取工单id
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        } else {
            // All three extras are required. A type of "2" switches labels, the popup and the dial
            // action to the sending side; any other value uses the receiving side.
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            // 工单id
            tId = intent.getStringExtra("t_id");
            // 判断是否为空
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(tId) || TextUtils.isEmpty(orderType)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                loadOrderDetails();
            }
        }

    }

    @Override
    protected void loadData() {

        // 初始化标题栏
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        btnConfirm.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.order_wait_confirm_title);

        // 设置按钮点击事件
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Handles three ids. The popup confirm id calls confirmOrder when a click with that id
        // reaches this listener.
        switch (v.getId()) {
            case R.id.btn_confirm: // 显示联系人弹窗
                // Protects against a tap before a successful load, because the popup text is built
                // from orderData.
                if (orderData == null) {
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    return;
                }
                // Any exception while building or showing the popup is printed and swallowed, so
                // the screen stays open.
                try {
                    showPopup(btnConfirm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_popup_confirm: // 确认
                confirmOrder();
                break;
            case R.id.btn_back: // 返回按钮
                this.finish();
                break;
        }
    }

    /**
     * 显示弹窗
     */
    private void showPopup(View parent) {

        // The popup is inflated once and then reused, so its contact line keeps the orderData
        // values from the first time it was shown.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_contact, null);
            // Full screen in both directions and focusable, so it takes input until dismissed.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPopup(view);
        }

        // 设置动画效果
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The empty drawable gives the window a background, which PopupWindow relies on for
        // outside taps and the back key to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 不会挡住popupwindow
        // Centred in the parent's window with no offset.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * 初始化弹出窗口
     */
    private void initPopup(View view) {

        // 联系人
        tvContact = (TextView) view.findViewById(R.id.tv_contact);
        layoutContact = (LinearLayout) view.findViewById(R.id.layout_contact);

        // 如果是发货单，显示发货人；收货单，显示收货人；
        if ("2".equals(orderType)) {
            // String concatenation prints a null name or phone as "null"; a sender "A" with phone
            // "123" gives "发货人 A 123".
            tvContact.setText("发货人 " + orderData.getSendPeople() + " " + orderData.getSendPhone());
        } else {
            tvContact.setText("收货人 " + orderData.getReceivePeople() + " " + orderData.getReceivePhone());
        }

        // 联系按钮
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first so it is not left over the screen when the dialer opens.
                popupWindow.dismiss();
                if ("2".equals(orderType)) {
                    // 拨打电话
                    PhoneUtils.callPhone(context, orderData.getSendPhone() + "");
                } else {
                    // 拨打电话
                    PhoneUtils.callPhone(context, orderData.getReceivePhone() + "");
                }
            }
        });

        // 关闭弹窗
        layoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 加载订单详情
     */
    final void loadOrderDetails() {

        // Keys are orderId, tid and token; when no token is stored, an empty string is sent.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("tid", tId);
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);
        // check reports whether the device is online and shows the error view when it is not; its
        // boolean result is returned to HttpClient.
        HttpClient.send(ApiUrls.orderDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                // Making the layout clickable turns the error view into tap-to-retry.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    SOrderDetails details = gson.fromJson(response, SOrderDetails.class);
                    // 200 shows the content, 400 shows the error view with the server message, and
                    // 401 starts the login flow; any other status changes nothing, so the loading
                    // view stays up.
                    if (200 == details.getStatus()) {
                        // Not clickable once content shows, so taps on the details do not trigger
                        // a reload.
                        loadingLayout.setClickable(false);
                        loadingLayout.showContent(); // 加载完成
                        goodsList = details.getData().getGoods(); // 货物列表
                        feeList = details.getData().getFeeInfo(); // 费用列表
                        showOrderDetails(details);
                    } else if (400 == details.getStatus()) {
                        loadingLayout.setClickable(true);
                        loadingLayout.showError(); // 加载失败
                        ToastUtils.showToast(getApplicationContext(), details.getMsg());
                    } else if (401 == details.getStatus()) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        // EventClose(1000) is posted before the login route starts and this
                        // activity finishes; EventLoginInvalid follows last.
                        EventBus.getDefault().post(new EventClose(1000));
                        // 跳转至登录界面
                        RouteRequest request = Router.build("activity://login");
                        request.start();
                        finish();
                        // 通知登录失效
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Any exception while parsing or rendering the response ends the activity
                    // after a toast.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                // Uses the activity's own context field rather than the context parameter.
                boolean isConnected = NetworkUtils.isNetworkAvailable(SOrderWaitConfirmActivity.this.context);
                if (!isConnected) {
                    ToastUtils.showToast(SOrderWaitConfirmActivity.this.context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isConnected;
            }
        }, context);
    }

    /**
     * Assigned in initView like the other label views.
     */
    private TextView tvAddressLabel;

    /**
     * 显示订单详情
     */
    private void showOrderDetails(SOrderDetails details) {

        orderDetails = details;

        // A null data object shows a toast and closes the screen instead of rendering partly.
        orderData = details.getData(); // 详情数据
        if (orderData == null) {
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            finish();
        } else {
            // 货物详情
            goodsAdapter = new CommonAdapter<SOrderDetails.DataEntity.GoodsEntity>(context, R.layout.item_order_goods, goodsList) {
                @Override
                protected void convert(ViewHolder holder, SOrderDetails.DataEntity.GoodsEntity goodsEntity) {
                    holder.setText(R.id.tv_goods_name, goodsEntity.getName());
                    holder.setText(R.id.tv_goods_package, goodsEntity.getPackingName());
                    holder.setText(R.id.tv_goods_weight, goodsEntity.getWeight() + "公斤");
                    holder.setText(R.id.tv_goods_volume, goodsEntity.getVolume() + "方");
                    holder.setText(R.id.tv_goods_num, goodsEntity.getNum() + "件");
                }
            };
            goodsListView.setAdapter(goodsAdapter);
            // 费用详情
            feeAdapter = new CommonAdapter<SOrderDetails.DataEntity.FeeInfoEntity>(context, R.layout.item_order_fee, feeList) {
                @Override
                protected void convert(ViewHolder holder, SOrderDetails.DataEntity.FeeInfoEntity feeInfoEntity) {

                    // Zebra striping: rows 0, 2, 4… get the light grey, rows 1, 3, 5… stay white.
                    if (holder.getPosition() % 2 == 0) {
                        holder.setBackgroundColor(R.id.layout_fee_root, Color.parseColor("#F6F6F7"));
                    } else {
                        holder.setBackgroundColor(R.id.layout_fee_root, Color.parseColor("#FFFFFF"));
                    }

                    holder.setText(R.id.tv_fee_name, feeInfoEntity.getName());
                    // Concatenating with an empty string turns the value into text, so the String
                    // overload of setText is used.
                    holder.setText(R.id.tv_fee_amount, feeInfoEntity.getValue() + "");
                }
            };
            feeListView.setAdapter(feeAdapter);
            // 更新界面
            tvTransportCode.setText(orderData.getTransportCode()); // 运输单号
            tvSendTime.setText(orderData.getSendTime()); // 发货时间
            tvGoodsNumber.setText(orderData.getGoodsNumber()); // 货物数量
            // Appends the unit, e.g. 2 copies gives "2份".
            tvReceiptCopies.setText(orderData.getReceiptCopies() + "份"); // 回单份数
            // 发货通知
            if (1 == orderData.getDeliveryNotification()) {
                tvDeliveryNotice.setText("是");
            } else if (orderData.getDeliveryNotification() == 0) {
                tvDeliveryNotice.setText("否");
            }
            tvReceiptNumber.setText(orderData.getReceiptNumber());
            tvRemark.setText(orderData.getRemark()); // 备注
            tvInsureValue.setText(orderData.getInsureValue() + ""); // 投保金额
            tvInsureRate.setText(orderData.getInsureRate() + ""); // 保险费率
            // 支付方式
            if (1 == orderData.getPayType()) {
                tvPayType.setText("现金支付");
            } else if (2 == orderData.getPayType()) {
                tvPayType.setText("到付");
            } else if (3 == orderData.getPayType()) {
                tvPayType.setText("回单付");
            } else if (4 == orderData.getPayType()) {
                tvPayType.setText("月结");
            }

            // 初始化界面
            if ("2".equals(orderType)) {
                tvTimeLabel.setText("发货时间：");
                tvInfoLabel.setText("发货信息");
                tvUnitLabel.setText("发货单位");
                tvUnit.setText(getResources().getString(R.string.orders_sendUnit));
                tvAddressLabel.setText("发货地址");
                // 始发站点
                tvAddress.setText(orderData.getSendAddr());
                // Station, person and phone come from the send fields here and from the receive
                // fields in the else branch.
                tvStation.setText(orderData.getSendStieName());
                tvPeople.setText(orderData.getSendPeople());
                tvPhone.setText(orderData.getSendPhone());
            } else {
                tvTimeLabel.setText("到货时间：");
                tvInfoLabel.setText("收货信息");
                tvUnitLabel.setText("收货单位");
                tvUnit.setText(getResources().getString(R.string.orders_receiveUnit));
                tvAddressLabel.setText("收货地址");
                // 目的站点
                tvAddress.setText(orderData.getReceiveAddr());
                tvStation.setText(orderData.getReceiveStieName());
                tvPeople.setText(orderData.getReceivePeople());
                tvPhone.setText(orderData.getReceivePhone());
            }

        }

    }

    /**
     * 确认
     */
    private void confirmOrder() {

        // This request uses the key orderid in lower case, unlike orderId in loadOrderDetails, and
        // always sends status "2".
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("status", "2");
        // apiVersion
        String apiVersion = SharedPrefUtils.getInstance().getString("apiVersion", "");
        // apiVersion falls back to an empty string when nothing is stored.
        params.put("apiVersion", apiVersion);
        // token
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        params.put("token", token);

        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
                // loadingDialog is only created when check found a network, so both callbacks
                // check it for null before dismissing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                    // On 200 the order_wait_load route opens with the same order_id, this screen
                    // finishes, and EventRefresh(3001) is posted so other screens reload.
                    if (200 == status) {
                        // 跳转至待装货界面
                        RouteRequest request = Router.build("activity://order_wait_load");
                        request.putExtra("order_id", orderId);
                        request.start();
                        finish();
                        // 通知刷新
                        EventBus.getDefault().post(new EventRefresh(3001));
                    } else if (400 == status) {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } else if (401 == status) {
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        // 跳转至登录界面
                        RouteRequest request = Router.build("activity://login");
                        request.start();
                        finish();
                        // 通知登录失效
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // JSONObject throws if status or msg is missing or not parseable, so such
                    // replies end here with a toast and the page stays open.
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

            @Override
            public boolean check(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(SOrderWaitConfirmActivity.this.context);
                if (isConnected) {
                    // The dialog is shown only when online, so the callbacks may find it null if
                    // no request was sent.
                    loadingDialog = new LoadingDialog(SOrderWaitConfirmActivity.this.context, "操作中");
                    loadingDialog.setCancelable(true); // 可取消，点返回按钮取消加载
                    loadingDialog.setCanceledOnTouchOutside(true); // 点击外部可取消
                    loadingDialog.show();
                } else {
                    // When offline no dialog is created and the check returns false.
                    ToastUtils.showToast(SOrderWaitConfirmActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, context);

    }

}
