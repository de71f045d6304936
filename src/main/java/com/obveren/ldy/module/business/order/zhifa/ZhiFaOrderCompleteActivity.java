/*
 * Loads and shows one completed order. The order_id and type extras from the launching Intent are
 * sent, together with the stored login token, to the transport detail endpoint. A 200 reply is
 * parsed with Gson and spread over text views and two list views, one for goods and one for fees.
 * initListener() uses loadingLayout, so initView() must have run first, and onClick(View) can only
 * dial once a reply has stored data. The loading layout switches between loading, error and
 * content as the request callback decides, and it is clickable for reloads only while it shows an
 * error.
 */
package com.obveren.ldy.module.business.order.zhifa;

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
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.zhifa.ZhiFa;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.PhoneUtils;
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
 * 直发订单完成详情
 */

public class ZhiFaOrderCompleteActivity extends BaseActivity implements View.OnClickListener{
    
    //返回button
    private Button backButton;
    
    //页面标题
    private TextView titleView;

    //订单号
    private TextView transportCodeView;

    //发车时间
    private TextView sendTimeView;

    //收车时间
    private TextView receiveTimeView;

    //货物件数
    private TextView goodsNumberView;

    //出发网点
    private TextView sendStieNameView;

    //发货人
    private TextView sendPeopleView;

    //发货人电话
    private TextView sendPhoneView;

    //拨打发货人电话
    private ImageView sendPhoneButton;

    //发货地址
    private TextView sendAddrView;

    //目的网点
    private TextView receiveStieNameView;

    //收车人
    private TextView receivePeopleView;

    //收车人电话
    private TextView receivePhoneView;

    
    //拨打收车人电话
    private ImageView receivePhoneButton;

    //收车地址
    private TextView receiveAddrView;

    //备注
    private TextView remarkView;

    //回单标题
    private TextView receiptTitleView;

    //商品列表
    private MyListView goodsListView;

    //运费清单列表
    private MyListView feeListView;

    //支付方式
    private TextView payTypeView;

    //回单份数
    private TextView receiptCopiesView;

    //是否需要通知送货
    private TextView deliveryNotifyView;

    //回单号
    private TextView receiptNumberView;
    
    //商品列表适配器
    private CommonAdapter<ZhiFa.DataEntity.GoodsEntity> goodsAdapter;

    //运费清单列表适配器
    private CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity> feeAdapter;
    
    /**
     * Holds the whole parsed reply, not only its data part. It stays null until a 200 reply
     * reaches showDetails(), and the two call icons read their numbers from it.
     */
    private ZhiFa data;
    /**
     * 重新加载按钮
     * */
    private Button retryButton;
    /**
     * Read from the type extra and sent unchanged as the type request parameter.
     */
    String type;
    /**
     * Wraps the page body and shows one of three states: loading, error or content. While
     * clickable, a tap on it starts a new request.
     */
    LoadingLayout loadingLayout;
    /**
     * Assigned from the reply just before showDetails() builds the goods adapter on it, so it
     * always belongs to the latest 200 reply.
     */
    List<ZhiFa.DataEntity.GoodsEntity> goods;
    /**
     * Assigned alongside goods and used in the same way by the fee adapter.
     */
    List<ZhiFa.DataEntity.FeeInfoEntity> feeInfo;
    private int orderStatus;

    /**
     * Taken from the order_id extra but sent to the server under the key tid.
     */
    String orderId;

    @Override
    protected void initExtras(Bundle extras)
    {
        // Every findViewById call in this class reads from this layout.
        setContentView(R.layout.activity_zhifa_complete);
    }

    /**
     * Looks up every view and wires the call icons and both reload paths. No request is sent from
     * here.
     */
    @Override
    protected void initView() {

        // initListener() calls showLoading() on this field, so it has to be assigned before that
        // runs.
        loadingLayout = ((LoadingLayout) findViewById(R.id.loading_layout));

        transportCodeView = (TextView) findViewById(R.id.tv_cargo_code);

        sendTimeView = (TextView) findViewById(R.id.tv_send_time);

        receiveTimeView = (TextView) findViewById(R.id.tv_real_receive_time);

        goodsNumberView = (TextView) findViewById(R.id.tv_total_goods_number);

        sendStieNameView = (TextView) findViewById(R.id.tv_send_city);

        sendPeopleView = (TextView) findViewById(R.id.tv_sender_name);

        sendPhoneView = (TextView) findViewById(R.id.tv_sender_phone);

        sendPhoneButton = (ImageView) findViewById(R.id.iv_call);

        sendAddrView = (TextView) findViewById(R.id.tv_sender_addr);

        receiveStieNameView = (TextView) findViewById(R.id.tv_receive_city);

        receivePeopleView = (TextView) findViewById(R.id.tv_receiver_name);

        receivePhoneView = (TextView) findViewById(R.id.tv_receiver_phone);

        receivePhoneButton = (ImageView) findViewById(R.id.iv_call_receive);

        receiveAddrView = (TextView) findViewById(R.id.tv_receiver_addr);

        remarkView = (TextView) findViewById(R.id.tv_remark);

        receiptTitleView = (TextView) findViewById(R.id.tv_receipt_title);

        goodsListView = (MyListView) findViewById(R.id.list_goods);

        feeListView = (MyListView) findViewById(R.id.list_fee);

        payTypeView = (TextView) findViewById(R.id.tv_pay_type);

        receiptCopiesView = (TextView) findViewById(R.id.tv_receipt_num);

        deliveryNotifyView = (TextView) findViewById(R.id.tv_should_delivery);

        receiptNumberView = (TextView) findViewById(R.id.tv_receipt_number);

        // Both call icons go to onClick(View) of this class, which tells them apart by view id.
        sendPhoneButton.setOnClickListener(this);

        receivePhoneButton.setOnClickListener(this);

        // Tapping the whole layout is one of the two reload paths. It only has an effect while the
        // layout is clickable, which the error branches turn on and the content state turns off.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloading needs both orderId and type, because both are sent as request
                // parameters.
                if(TextUtils.isEmpty(orderId)||TextUtils.isEmpty(type)){
                    ToastUtils.showToast(context,"数据异常，请稍后再试");
                    finish();
                }else {
                    loadingLayout.showLoading();
                    requestDetails();
                }
            }
        });

        // The retry button runs the same checks and reload steps as a tap on the layout.
        retryButton = (Button) findViewById(R.id.btn_retry);

        retryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With both ids present, the layout goes back to loading and a fresh request is
                // sent. The lists and text views from any earlier reply stay until the next one
                // replaces them.
                if(TextUtils.isEmpty(orderId)||TextUtils.isEmpty(type)){
                    ToastUtils.showToast(context,"数据异常，请稍后再试");
                    finish();
                }else {
                    loadingLayout.showLoading();
                    requestDetails();
                }
            }
        });
    }

    /**
     * Reads the extras and sends the first request. It depends on initView() having assigned
     * loadingLayout.
     */
    @Override
    protected void initListener() {

        // Set before the extras are checked, so loading is already showing even when the screen
        // then closes.
        loadingLayout.showLoading();
        
        Intent intent=getIntent();

        // A missing Intent closes the screen with the same toast as a missing order id.
        if(intent==null){
            ToastUtils.showToast(context,"数据异常，请稍后再试");
            finish();
        }else {
            //订单ID
            orderId = intent.getStringExtra("order_id");
            type=intent.getStringExtra("type");
            // Only orderId is checked here, although type is also sent. Both reload paths also
            // require type, so a missing type passes the first load but closes the screen on
            // retry.
            if (TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                requestDetails();
                // Read after the request is sent. Defaults to 6 when the extra is absent.
                orderStatus = intent.getIntExtra("order_status", 6);
            }
        }

    }

    /**
     * Sets the title text and wires the back button, which closes the screen through
     * onClick(View).
     */
    @Override
    protected void loadData(){
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.btn_back);

        titleView.setText(R.string.tv_zhifa_order_detail);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Uses the view id to tell apart the back button and the two call icons.
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_call:
                // data is assigned only in showDetails() after a 200 reply.
                PhoneUtils.callPhone(context,data.getData().getSendPhone());
                break;
            case R.id.iv_call_receive:
                // Dials the receiver number from the stored reply, the same value shown in
                // receivePhoneView.
                PhoneUtils.callPhone(context,data.getData().getReceivePhone());
                break;
            default:
                break;
        }
    }

    /**
     * 获取订单详情
     *
     */
    final void requestDetails() {

        // The token is added below. When none is stored, it is sent as an empty string.
        Map<String, String> params = new HashMap<>();

        //订单ID
        params.put("tid", orderId);
        params.put("type",type);

        //用户token
        String token = SharedPrefUtils.getInstance().getString("login_token","");

        params.put("token", token);

        // The callback has three parts: check() decides whether to send, onFailure() handles
        // transport errors, and onSuccess() parses the body. The activity context is passed as the
        // last argument.
        HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A transport failure shows the error state and makes the layout clickable, so a
                // tap on it sends the request again.
                ToastUtils.showToast(context,"系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {

                try {
                    // If the body cannot be parsed into this model, fromJson throws and the catch
                    // closes the screen. A null result also ends there, once getStatus() is called
                    // on it.
                    ZhiFa details = new Gson().fromJson(response, ZhiFa.class);

                    // Unlike the 400 branch, clickability and the content state are not set here.
                    // showDetails() sets them at its end, once every view is filled.
                    if (200 == details.getStatus()) {


                        // Both lists must be set before showDetails(), because its adapters are
                        // built from these fields. A null data object throws here and is handled
                        // by the catch.
                        goods=details.getData().getGoods();

                        feeInfo=details.getData().getFeeInfo();

                        showDetails(details);

                    } else if (400 == details.getStatus()) {

                        // For status 400 the layout can be tapped to retry, and the message text
                        // comes from the server reply.
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        // Only this toast uses the application context. The others use the
                        // activity's context field.
                        ToastUtils.showToast(getApplicationContext(), details.getMsg());

                    } else if (401 == details.getStatus()) {

                        ToastUtils.showToast(context, "登录失效，请重新登录");

                        // Listeners for close code 1000 are told before the login route opens.
                        // This screen then finishes, and only after that is the invalid login
                        // announced.
                        EventBus.getDefault().post(new EventClose(1000));

                        // Opens the login screen through the router by its route string.
                        Router.build("activity://login").start();

                        finish();

                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Parse errors and null fields close the screen without showing the retry
                    // state.
                    ToastUtils.showToast(context, "数据异常，请稍后重试");
                    // The exception is swallowed without being logged, and the screen closes
                    // instead of showing the retry state.
                    finish();
                }
            }

            @Override
            public boolean check(Request request, Context requestContext) {
                // Returning false skips the request. The error state is shown, but clickability is
                // left as it was.
                boolean isConnection = NetworkUtils.isNetworkAvailable(context);

                // With no network the error state is shown, but clickable is not set here. A
                // reload tap then works only if an earlier failure already enabled it.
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
    private void showDetails(ZhiFa details) {

        // Stored so that the phone buttons in onClick(View) can read both numbers after the screen
        // has been filled.
        data =details;

        //商品列表适配器
        goodsAdapter = new CommonAdapter<ZhiFa.DataEntity.GoodsEntity>(context, R.layout.item_goods, goods) {
            @Override
            protected void convert(ViewHolder viewHolder, ZhiFa.DataEntity.GoodsEntity goodsEntity) {

                viewHolder.setText(R.id.tv_good_name, goodsEntity.getName());

                viewHolder.setText(R.id.tv_packaging, goodsEntity.getPackingName());

                viewHolder.setText(R.id.tv_weight, goodsEntity.getWeight() + "公斤");

                viewHolder.setText(R.id.tv_volume, goodsEntity.getVolume() + "方");

                viewHolder.setText(R.id.tv_num, goodsEntity.getNum() + "件");
            }
        };

        // A new adapter is built on every successful reply rather than refilling the old one.
        goodsListView.setAdapter(goodsAdapter);

        //运费清单列表适配器
        feeAdapter = new CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity>(context, R.layout.item_fee_info, feeInfo) {
            // Rows are shaded by position. For example, positions 0 and 2 take the first color and
            // position 1 takes the second, which makes striped rows.
            @Override
            protected void convert(ViewHolder viewHolder, ZhiFa.DataEntity.FeeInfoEntity feeInfo) {

                //设置listitem的背景色
                if (viewHolder.getPosition() % 2 == 0) {

                    // viewHolder.getPosition() is the row index inside the fee list, so the
                    // striping restarts at 0 for each new adapter.
                    viewHolder.setBackgroundColor(R.id.rl_fee_info, Color.parseColor("#F6F6F7"));
                } else {

                    viewHolder.setBackgroundColor(R.id.rl_fee_info, Color.parseColor("#FFFFFF"));
                }

                //费用名称
                viewHolder.setText(R.id.tv_fee_name, feeInfo.getName());

                //费用值
                viewHolder.setText(R.id.tv_fee_value, feeInfo.getValue()+"");
            }
        };

        // The fee adapter is built on feeInfo, which was assigned before this method was called.
        feeListView.setAdapter(feeAdapter);

        //订单编号
        transportCodeView.setText(details.getData().getTransportCode());

        //收车时间
        receiveTimeView.setText(details.getData().getReceiveTime());

        //货物件数
        goodsNumberView.setText(details.getData().getGoodsNumber());

        //出发网点
        sendStieNameView.setText(details.getData().getSendStieName());

        //发货人
       sendPeopleView.setText(details.getData().getSendPeople());

        //发货人电话
        sendPhoneView.setText(details.getData().getSendPhone());

        //发货地址
        sendAddrView.setText(details.getData().getSendAddr());

        //备注
        remarkView.setText(details.getData().getRemark());

        //回单份数
        receiptCopiesView.setText(details.getData().getReceiptCopies() + "份");

        //是否需要通知送货
        if (1 == details.getData().getDeliveryNotification()) {
            // Only the values 1 and 0 are mapped to text. Any other value leaves the text the
            // layout already had.
            deliveryNotifyView.setText("是");
        } else if (0 == details.getData().getDeliveryNotification()) {
            deliveryNotifyView.setText("否");
        }

        //回单号
        receiptNumberView.setText(details.getData().getReceiptNumber());

        //发车时间
        sendTimeView.setText(details.getData().getSendTime());

        //支付方式
        if(1==details.getData().getPayType()){
            // Pay types 1 to 4 each map to a fixed label, tested in order. For example, a payType
            // of 3 fails the first two tests and sets the third label. A value outside 1 to 4
            // leaves the view unchanged.
            payTypeView.setText("现金支付");
        }else if(2==details.getData().getPayType()){
            payTypeView.setText("到付");
        }else if(3==details.getData().getPayType()){
            payTypeView.setText("回单付");
        }else if(4==details.getData().getPayType()){
            payTypeView.setText("月结");
        }

        //目的地
        receiveStieNameView.setText(details.getData().getReceiveStieName());

        //收货人
        receivePeopleView.setText(details.getData().getReceivePeople());

        //收货人电话
        receivePhoneView.setText(details.getData().getReceivePhone());

        //收货地址
        receiveAddrView.setText(details.getData().getReceiveAddr());

        // The layout switches to content only after every field is filled. Making it unclickable
        // stops taps on the details from sending another request.
        loadingLayout.setClickable(false);
        // Reached only when every field above was set without throwing. An exception before this
        // point goes to the catch in onSuccess, which closes the screen.
        loadingLayout.showContent();

    }
}
