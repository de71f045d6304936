/*
 * Shows the details of one trunk-line order: it reads the order id and line id from the launching
 * intent, posts them with the stored login token to the order-detail endpoint, and fills text
 * views and a goods list from the JSON reply. The layout is set in initExtras, views and retry
 * handlers are bound in initView, and initListener reads the intent and starts the request;
 * loadData binds the title and back button. Status 200 shows the content, 400 shows the error
 * layout with the server message, and 401 sends the user to login. Destroying the screen always
 * posts a refresh event.
 */
package com.obveren.ldy.module.business.order.trunkline.s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseActivity;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.s.SOrderDetails;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.widget.MyListView;
import com.library.router.Router;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 线路订单详情
 */

public class SOrderDetailsActivity extends BaseActivity implements View.OnClickListener{
    
    //返回button
    private Button backButton;
    
    //页面标题
    private TextView titleView;

    //订单编号
    private TextView transportCodeView;

    //商品数量
    private TextView goodsNumberView;

    //商品列表
    private MyListView goodsListView;

    //回单份数
    private TextView receiptCopiesView;

    //是否需要通知送货
    private TextView deliveryNotifyView;

    //回单号
    private TextView receiptNumberView;

    //备注
    private TextView remarkView;
    
    //商品列表适配器
    private CommonAdapter<SOrderDetails.DataEntity.GoodsEntity> goodsAdapter;
    
    /**
     * Payload of the latest successful response, reassigned by showDetails on every reply with
     * status 200.
     */
    private SOrderDetails.DataEntity data;
    /**
     * 重新加载按钮
     * */
    private Button retryButton;

    LoadingLayout loadingLayout;
    /**
     * Set in onSuccess just before showDetails, which builds the adapter over this field, so it
     * must be assigned first.
     */
    List<SOrderDetails.DataEntity.GoodsEntity> goods;

    /**
     * Taken from the "order_id" extra; it and transportId must both be non-empty before any
     * request is sent, which each retry handler checks again.
     */
    String orderId;
    
    /**
     * Taken from the "t_id" extra and sent as "tid".
     */
    String transportId;

    @Override
    protected void initExtras(Bundle extras)
    {
        // Every findViewById in the other hooks depends on this layout having been set first.
        setContentView(R.layout.activity_zhifa_order_detail);
    }


    /*
    页面销毁时发送刷新事件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts refresh code 3002 whenever the screen is destroyed, including the finish() paths
        // taken on bad data or an expired login.
        EventBus.getDefault().post(new EventRefresh(3002));
    }

    @Override
    protected void initView() {

        loadingLayout = ((LoadingLayout) findViewById(R.id.loading_layout));

        transportCodeView = (TextView) findViewById(R.id.tv_cargo_code);

        goodsNumberView = (TextView) findViewById(R.id.tv_total_goods_number);

        goodsListView = (MyListView) findViewById(R.id.list_goods);

        receiptCopiesView = (TextView) findViewById(R.id.tv_receipt_num);

        deliveryNotifyView = (TextView) findViewById(R.id.tv_should_delivery);

        receiptNumberView = (TextView) findViewById(R.id.tv_receipt_number);

        remarkView = (TextView) findViewById(R.id.tv_remark);

        // Tapping the error layout retries. onSuccess makes the layout non-clickable after a 200
        // reply, so taps on shown content do nothing, while the failure paths turn clicks back on.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(orderId)||TextUtils.isEmpty(transportId)){
                    ToastUtils.showToast(context,"数据异常，请稍后再试");
                    finish();
                }else {
                    loadingLayout.showLoading();
                    requestDetails();
                }
            }
        });

        retryButton = (Button) findViewById(R.id.btn_retry);

        // Same check and retry as the layout tap, for the explicit retry button.
        retryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(orderId)||TextUtils.isEmpty(transportId)){
                    ToastUtils.showToast(context,"数据异常，请稍后再试");
                    finish();
                }else {
                    loadingLayout.showLoading();
                    requestDetails();
                }
            }
        });
    }

    @Override
    protected void initListener() {

        // initListener uses loadingLayout, so initView must have bound it first; the spinner stays
        // up until a reply or failure replaces it.
        loadingLayout.showLoading();
        
        Intent intent=getIntent();
        
        if(intent==null){
            ToastUtils.showToast(context,"数据异常，请稍后再试");
            finish();
        }else {
            //订单ID
            orderId = intent.getStringExtra("order_id");
             //线路ID
            transportId=intent.getStringExtra("t_id");
            
            // If either extra is missing, the screen closes with a toast and no request is sent.
            if (TextUtils.isEmpty(orderId)||TextUtils.isEmpty(transportId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                requestDetails();
            }
        }
    }

    @Override
    protected void loadData(){
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.btn_back);

        titleView.setText(R.string.tv_zhifa_order_detail);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取订单详情
     */
    final void requestDetails() {
        Map<String, String> params = new HashMap<>();

        //订单ID
        params.put("orderId", orderId);

        //线路ID
        params.put("tid",transportId);

        // Defaults to an empty string when no token is stored, and that empty value is still sent.
        String token = SharedPrefUtils.getInstance().getString("login_token","");
        params.put("token", token);

        HttpClient.send(ApiUrls.orderDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(context,"系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {

                try {
                    SOrderDetails details = new Gson().fromJson(response, SOrderDetails.class);

                    // Any status other than 200, 400 or 401 matches no branch, and the layout
                    // stays in whatever state it was in.
                    if (200 == details.getStatus()) {

                        loadingLayout.setClickable(false);
                        loadingLayout.showContent();

                        // Taken before showDetails because the adapter reads the goods field
                        // rather than details.
                        goods=details.getData().getGoods();
                        
                        showDetails(details);
                        
                    } else if (400 == details.getStatus()) {

                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), details.getMsg());

                    } else if (401 == details.getStatus()) {

                        ToastUtils.showToast(context, "登录失效，请重新登录");

                        // The 401 path posts EventClose(1000), opens the login route, finishes
                        // this screen, then posts EventLoginInvalid, in that order.
                        EventBus.getDefault().post(new EventClose(1000));

                        Router.build("activity://login").start();

                        finish();

                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // A parse failure or any exception thrown while handling the reply closes the
                    // screen after a toast.
                    e.printStackTrace();
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context requestContext) {
                boolean isConnection = NetworkUtils.isNetworkAvailable(context);

                if (!isConnection) {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isConnection;
            }
        }, context);
    }

    /**
     * 显示详情数据
     * */
    private void showDetails(SOrderDetails details) {

        // Null data closes the screen instead of filling the views.
        data =details.getData();

        if(data==null){
            ToastUtils.showToast(context, "数据异常，请稍后重试");
            finish();
        }else {

            //商品列表适配器
            goodsAdapter = new CommonAdapter<SOrderDetails.DataEntity.GoodsEntity>(context, R.layout.item_goods, goods) {
                @Override
                protected void convert(ViewHolder viewHolder, SOrderDetails.DataEntity.GoodsEntity goodsEntity) {

                    viewHolder.setText(R.id.tv_good_name, goodsEntity.getName());

                    viewHolder.setText(R.id.tv_packaging, goodsEntity.getPackingName());

                    viewHolder.setText(R.id.tv_weight, goodsEntity.getWeight() + "公斤");

                    viewHolder.setText(R.id.tv_volume, goodsEntity.getVolume() + "方");

                    viewHolder.setText(R.id.tv_num, goodsEntity.getNum() + "件");
                }
            };

            goodsListView.setAdapter(goodsAdapter);

            //订单编号
            transportCodeView.setText(data.getTransportCode());


            //商品数量
            goodsNumberView.setText(data.getGoodsNumber());

            //回单份数
            receiptCopiesView.setText(data.getReceiptCopies() + "份");

            //是否需要通知送货
            if (1 == data.getDeliveryNotification()) {
                deliveryNotifyView.setText("是");
            } else if (0 == data.getDeliveryNotification()) {
                deliveryNotifyView.setText("否");
            }

            //回单号
            receiptNumberView.setText(data.getReceiptNumber());

            //备注
            remarkView.setText(data.getRemark());
        }
    }
}
