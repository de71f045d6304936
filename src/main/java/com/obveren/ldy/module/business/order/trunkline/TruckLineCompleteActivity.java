/*
 * Shows the detail screen of a completed trunk-line transport order. The order id and type come
 * from the launching intent and are posted, with the stored login token, to the transport-detail
 * endpoint. DetailCallback parses the JSON reply and copies the order and fee lists into activity
 * fields before calling showDetail, which builds the two list adapters from those fields and fills
 * the header views. LoadingLayout switches between loading, content and error views. Some failure
 * paths leave it clickable, and both it and the retry button re-send the same request while the id
 * and type are present.
 */
package com.obveren.ldy.module.business.order.trunkline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Context;
import android.graphics.Color;

import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.truckline.TruckLine;
import com.obveren.ldy.util.PhoneUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.widget.MyListView;
import com.library.adapter.CommonAdapter;
import com.library.loadinglayout.LoadingLayout;
import com.google.gson.Gson;
import com.library.adapter.ViewHolder;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.util.NetworkUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TruckLineCompleteActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initExtras(Bundle intentExtras) {
        // The layout is set in this hook, so the findViewById calls in initView and loadData only
        // find their views if this runs before them.
        setContentView(R.layout.activity_complete_truck_line);
    }

    /**
     * Set by showDetail; the two phone buttons in onClick read it, so they need a detail to have
     * been shown.
     */
    private TruckLine truckLine;
    private int orderStatus;

    /**
     * Package-private so the static nested listeners and the callback can switch its state through
     * their activity reference.
     */
    LoadingLayout loadingLayout;

    private TextView transportCodeText;
    private TextView sendTimeText;
    private TextView receiveTimeText;
    private TextView sealsText;
    private TextView sendStationText;
    private TextView sendPeopleText;
    private TextView sendPhoneText;
    private ImageView sendPhoneButton;
    private TextView sendAddrText;
    private TextView receiveStationText;
    private TextView receivePeopleText;
    private TextView receivePhoneText;
    private ImageView receivePhoneButton;
    private TextView receiveAddrText;
    private TextView payTypeText;
    private TextView remarkText;

    private MyListView orderListView;
    private MyListView feeListView;
    private CommonAdapter<TruckLine.DataEntity.OrderListEntity> orderAdapter;

    /**
     * orderId and orderType are package-private because the retry listeners read them to decide
     * between re-requesting and finishing.
     */
    String orderId;
    String orderType;
    private CommonAdapter<TruckLine.DataEntity.FeeInfoEntity> feeAdapter;
    /**
     * Filled by DetailCallback just before showDetail runs, which hands them to the adapters.
     */
    List<TruckLine.DataEntity.OrderListEntity> orderList;
    List<TruckLine.DataEntity.FeeInfoEntity> feeInfoList;

    private Button retryButton;

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_container);

        transportCodeText = (TextView) findViewById(R.id.txt_order_code);
        sendTimeText = (TextView) findViewById(R.id.txt_send_time);
        receiveTimeText = (TextView) findViewById(R.id.txt_receive_time);
        sealsText = (TextView) findViewById(R.id.txt_seals);
        sendStationText = (TextView) findViewById(R.id.txt_send_station);
        sendPeopleText = (TextView) findViewById(R.id.txt_send_people);
        sendPhoneText = (TextView) findViewById(R.id.txt_send_phone);
        sendPhoneButton = (ImageView) findViewById(R.id.img_send_call_phone);
        sendAddrText = (TextView) findViewById(R.id.txt_send_addr);
        receiveStationText = (TextView) findViewById(R.id.txt_receive_station);
        receivePeopleText = (TextView) findViewById(R.id.txt_receive_people);
        receivePhoneText = (TextView) findViewById(R.id.txt_receive_phone);
        receivePhoneButton = (ImageView) findViewById(R.id.img_receive_call_phone);
        receiveAddrText = (TextView) findViewById(R.id.txt_receive_addr);
        remarkText = (TextView) findViewById(R.id.txt_remark);
        orderListView = (MyListView) findViewById(R.id.list_order_info);
        feeListView = (MyListView) findViewById(R.id.list_fee_info);
        payTypeText = (TextView) findViewById(R.id.txt_pay_type);

        sendPhoneButton.setOnClickListener(this);
        receivePhoneButton.setOnClickListener(this);

        // A tap on the loading layout repeats the request; showDetail turns this off, and
        // onFailure and a 400 reply turn it back on.
        loadingLayout.setOnClickListener(new LoadingLayoutClickListener(this));
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new RetryButtonClickListener(this));
    }

    @Override
    protected void initListener() {
        // The loading view shows first, so the screen has a state while the request is in flight.
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if(intent != null) {
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            // Only the id is checked here; a missing type still reaches requestDetail and is sent
            // as the type parameter.
            if(TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                requestDetail();
                // Falls back to 6 when the intent carries no order_status extra.
                orderStatus = intent.getIntExtra("order_status", 6);
            }
        } else {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        }
    }

    @Override
    protected void loadData() {
        // The title bar views are bound here rather than in initView, and the back button shares
        // the activity's onClick.
        titleText = (TextView) findViewById(R.id.txt_title_name);
        backButton = (Button) findViewById(R.id.btn_back);
        titleText.setText(R.string.order_detail);
        backButton.setOnClickListener(this);
    }

    private TextView titleText;
    private Button backButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_send_call_phone:
                // Dials the numbers from the loaded detail, not the text in the views.
                PhoneUtils.callPhone(context, truckLine.getData().getSendPhone());
                break;
            case R.id.img_receive_call_phone:
                PhoneUtils.callPhone(context, truckLine.getData().getReceivePhone());
                break;
        }
    }

    /**
     * The login token falls back to an empty string when none is stored. The response is handled
     * by DetailCallback.
     */
    final void requestDetail() {
        Map<String, String> upMap = new HashMap<>();
        // The server gets the order id under the key tid.
        upMap.put("tid", orderId);
        upMap.put("type", orderType);
        upMap.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, upMap, new DetailCallback(this), context);
    }

    /**
     * Keeps the reply for the phone buttons. Adapters are built from the orderList and feeInfoList
     * fields rather than from the argument, so a caller must assign those first, as DetailCallback
     * does.
     */
    void showDetail(TruckLine truckLine) {
        this.truckLine = truckLine;
        orderAdapter = new OrderAdapter(this, context, R.layout.item_detail_order, orderList);
        orderListView.setAdapter(orderAdapter);

        feeAdapter = new FeeAdapter(this, context, R.layout.item_detail_fee, feeInfoList);
        feeListView.setAdapter(feeAdapter);

        transportCodeText.setText(truckLine.getData().getTransportCode());
        receiveTimeText.setText(truckLine.getData().getReceiveTime());
        sealsText.setText(truckLine.getData().getSeals());
        sendStationText.setText(truckLine.getData().getSendStieName());
        sendPeopleText.setText(truckLine.getData().getSendPeople());
        sendPhoneText.setText(truckLine.getData().getSendPhone());
        sendAddrText.setText(truckLine.getData().getSendAddr());
        remarkText.setText(truckLine.getData().getRemark());
        sendTimeText.setText(truckLine.getData().getSendTime());

        // Pay types 1 to 4 each map to a label; any other value leaves the text the layout had.
        if(1 == truckLine.getData().getPayType()) {
            payTypeText.setText("现金支付");
        } else if(2 == truckLine.getData().getPayType()) {
            payTypeText.setText("到付");
        } else if(3 == truckLine.getData().getPayType()) {
            payTypeText.setText("回单付");
        } else if(4 == truckLine.getData().getPayType()) {
            payTypeText.setText("月结");
        }

        receiveStationText.setText(truckLine.getData().getReceiveStieName());
        receivePeopleText.setText(truckLine.getData().getReceivePeople());
        receivePhoneText.setText(truckLine.getData().getReceivePhone());
        receiveAddrText.setText(truckLine.getData().getReceiveAddr());
        // Clickability is turned off before the content is shown, so taps on the loaded screen do
        // not trigger another request.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }

    /**
     * A static nested class with an explicit activity reference, used as the loading layout's
     * click handler.
     */
    static class LoadingLayoutClickListener implements View.OnClickListener
    {
        final TruckLineCompleteActivity activity;

        LoadingLayoutClickListener(TruckLineCompleteActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Needs both the id and the type. If the type extra was missing, the first request was
            // still sent, but this tap toasts and finishes the activity.
            if (!TextUtils.isEmpty(activity.orderId) && !TextUtils.isEmpty(activity.orderType)) {
                activity.loadingLayout.showLoading();
                activity.requestDetail();
            } else {
                ToastUtils.showToast(activity.context, "数据异常，请稍后再试");
                activity.finish();
            }
        }
    }

    /**
     * Applies the same id-and-type check as the loading-layout listener, for the error view's
     * retry button.
     */
    static class RetryButtonClickListener implements View.OnClickListener
    {
        final TruckLineCompleteActivity activity;

        RetryButtonClickListener(TruckLineCompleteActivity activity)
        {
            this.activity = activity;
        }

        public void onClick(View view)
        {
            if ((!TextUtils.isEmpty(activity.orderId)) && (!TextUtils.isEmpty(activity.orderType)))
            {
                activity.loadingLayout.showLoading();
                activity.requestDetail();
                return;
            }
            ToastUtils.showToast(activity.context, "数据异常，请稍后再试");
            activity.finish();
        }
    }

    /**
     * Handles the detail reply on behalf of the activity, reaching its views and fields through
     * the stored reference.
     */
    static class DetailCallback extends HttpCallback<String>
    {
        final TruckLineCompleteActivity activity;

        DetailCallback(TruckLineCompleteActivity activity)
        {
            this.activity = activity;
        }

        /**
         * Returns whether a network is available and shows the error view when none is. It reads
         * the activity's context, not the parameter, and does not make the layout clickable as
         * onFailure does.
         */
        public boolean check(Request request, Context context)
        {
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(activity.context);
            if (!hasNetwork)
            {
                ToastUtils.showToast(activity.context, "网络连接失败，请检查一下网络设置");
                activity.loadingLayout.showError();
            }
            return hasNetwork;
        }

        /**
         * Shows the error view and makes the layout clickable, so a tap on it retries.
         */
        public void onFailure(Request request, Exception e)
        {
            ToastUtils.showToast(activity.context, "系统繁忙，请稍后再试");
            activity.loadingLayout.showError();
            activity.loadingLayout.setClickable(true);
        }

        /**
         * Acts only on statuses 200, 400 and 401; for any other status nothing changes and the
         * loading view stays up.
         */
        public void onSuccess(String json)
        {
            try
            {
                // Any exception from parsing or from filling the views, such as a null data block,
                // lands in the catch below, which toasts and finishes.
                TruckLine truckLine = new Gson().fromJson(json, TruckLine.class);
                if (200 == truckLine.getStatus())
                {
                    // Both lists must be stored before showDetail, because its adapters read these
                    // fields.
                    activity.orderList = truckLine.getData().getOrderList();
                    activity.feeInfoList = truckLine.getData().getFeeInfo();
                    activity.showDetail(truckLine);
                    return;
                }
                // Shows the server's own message and leaves the error view clickable for a retry.
                if (400 == truckLine.getStatus())
                {
                    activity.loadingLayout.setClickable(true);
                    activity.loadingLayout.showError();
                    ToastUtils.showToast(activity.getApplicationContext(), truckLine.getMsg());
                    return;
                }
                if (401 == truckLine.getStatus())
                {
                    ToastUtils.showToast(activity.context, "登录失效，请重新登录");
                    // Posts a close event, opens the login route and finishes this screen, then
                    // posts the login-invalid event.
                    EventBus.getDefault().post(new EventClose(1000));
                    Router.build("activity://login").start();
                    activity.finish();
                    EventBus.getDefault().post(new EventLoginInvalid(true));
                }
            }
            catch (Exception e)
            {
                ToastUtils.showToast(activity.context, "数据异常，请稍后重试");
                activity.finish();
            }
        }
    }

    /**
     * Binds one row per order: a two-digit row number, the order code, a one-line goods summary
     * and a button that opens that order.
     */
    static class OrderAdapter extends CommonAdapter<TruckLine.DataEntity.OrderListEntity>
    {
        final TruckLineCompleteActivity activity;

        OrderAdapter(TruckLineCompleteActivity activity, Context context, int layoutId, List<TruckLine.DataEntity.OrderListEntity> list)
        {
            super(context, layoutId, list);
            this.activity = activity;
        }

        /**
         * Row numbers come from holder.getPosition(): position 0 shows "01", position 8 shows "09"
         * and position 9 shows "10".
         */
        @Override
        protected void convert(ViewHolder holder, TruckLine.DataEntity.OrderListEntity entity)
        {
            // one-based item number, zero-padded to two digits
            if (9 > holder.getPosition())
                holder.setText(R.id.order_info_num, "0" + (1 + holder.getPosition()));
            else
                holder.setText(R.id.order_info_num, "" + (1 + holder.getPosition()));
            holder.setText(R.id.txt_order_code, entity.getOrderCode());
            // The summary uses only the first goods item; more than one item adds a trailing
            // "等...".
            List<TruckLine.DataEntity.OrderListEntity.GoodsEntity> goodsEntityList = entity.getGoods();
            if (goodsEntityList != null && !goodsEntityList.isEmpty())
            {
                TruckLine.DataEntity.OrderListEntity.GoodsEntity goodsEntity = goodsEntityList.get(0);
                // A null name becomes empty, so later concatenation never prints "null".
                String goodsName = goodsEntity.getName() == null ? "" : goodsEntity.getName();
                // With no packing name packName stays empty, so the "无包装" branches below are taken.
                String packName = TextUtils.isEmpty(goodsEntity.getPackingName()) ? "" : goodsEntity.getPackingName() + "包装";
                String num = goodsEntity.getNum() + "件";
                // Names longer than four characters keep their first four. For example, two goods
                // whose first has a six-character name, packing name P and num 3 show the first
                // four characters, then " P包装 3件等...".
                if (goodsEntityList.size() == 1)
                {
                    if (TextUtils.isEmpty(packName))
                    {
                        if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                        {
                            if (goodsName.length() <= 4)
                            {
                                holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num);
                            }
                            else
                            {
                                holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " 无包装 " + num);
                            }
                        }
                        else
                        {
                            // With an empty name the text starts with a space, e.g. " 无包装 3件".
                            holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num);
                        }
                    }
                    else if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                    {
                        if (goodsName.length() <= 4)
                        {
                            holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num);
                        }
                        else
                        {
                            holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " " + packName + " " + num);
                        }
                    }
                    else
                    {
                        holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num);
                    }
                }
                else if (TextUtils.isEmpty(packName))
                {
                    if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                    {
                        if (goodsName.length() <= 4)
                        {
                            holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num + "等...");
                        }
                        else
                        {
                            holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " 无包装 " + num + "等...");
                        }
                    }
                    else
                    {
                        holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num + "等...");
                    }
                }
                else if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                {
                    if (goodsName.length() <= 4)
                    {
                        holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num + "等...");
                    }
                    else
                    {
                        holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " " + packName + " " + num + "等...");
                    }
                }
                else
                {
                    holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num + "等...");
                }
            }
            else
            {
                // With a null or empty goods list the goods text is cleared, so a recycled row
                // keeps no old summary.
                holder.setText(R.id.txt_goods, "");
            }

            // A new listener per bind captures this row's entity, so a recycled view opens the
            // order it now shows.
            holder.setOnClickListener(R.id.img_more, new OrderMoreClickListener(this, entity));
        }

        /**
         * Opens the single-order detail for one entity, using the adapter's activity for the
         * transport id.
         */
        static class OrderMoreClickListener implements View.OnClickListener
        {
            final OrderAdapter adapter;
            final TruckLine.DataEntity.OrderListEntity entity;

            OrderMoreClickListener(OrderAdapter adapter, TruckLine.DataEntity.OrderListEntity entity)
            {
                this.adapter = adapter;
                this.entity = entity;
            }

            public void onClick(View view)
            {
                RouteRequest route = Router.build("activity://t_order_complete_truck_line_s");
                // The entity's order id is turned into a string by concatenation and passed with
                // the transport id as t_id.
                route.putExtra("order_id", "" + entity.getOrderId());
                route.putExtra("t_id", adapter.activity.orderId);
                route.start();
            }
        }
    }

    /**
     * Binds one row per fee item with its name and value; the activity argument is accepted but
     * not stored.
     */
    static class FeeAdapter extends CommonAdapter<TruckLine.DataEntity.FeeInfoEntity>
    {
        FeeAdapter(TruckLineCompleteActivity activity, Context context, int layoutId, List<TruckLine.DataEntity.FeeInfoEntity> list)
        {
            super(context, layoutId, list);
        }

        @Override
        protected void convert(ViewHolder holder, TruckLine.DataEntity.FeeInfoEntity feeInfoEntity)
        {
            // alternating row background
            if (holder.getPosition() % 2 == 0)
            {
                // Even positions (0, 2, …) get the grey background and odd positions get white;
                // both branches set a color, so recycled rows never keep the wrong one.
                holder.setBackgroundColor(R.id.layout_detail_fee, Color.parseColor("#F6F6F7"));
            }
            else
            {
                holder.setBackgroundColor(R.id.layout_detail_fee, Color.parseColor("#FFFFFF"));
            }
            holder.setText(R.id.txt_fee_name, feeInfoEntity.getName());
            // The value is turned into text by concatenation before it is set.
            holder.setText(R.id.txt_fee_num, "" + feeInfoEntity.getValue());
        }
    }
}
