package com.obveren.ldy.module.business.order.trunkline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one trunk-line transport. It loads the transport by id and fills the header
 * fields, the order list and the fee list.
 */
public class TruckLineCompleteActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initExtras(Bundle intentExtras) {
        // This only sets the layout. Intent extras are read later, in initListener, after initView
        // has bound the views.
        setContentView(R.layout.activity_complete_truck_line);
    }

    private TruckLine truckLine;
    private int orderStatus;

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

    String orderId;
    String orderType;
    private CommonAdapter<TruckLine.DataEntity.FeeInfoEntity> feeAdapter;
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

        // Tapping the loading layout retries the request. It responds only while clickable: the
        // error paths in the callback enable it, and showDetail disables it.
        loadingLayout.setOnClickListener(new TruckLineCompleteActivity$1(this));
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new TruckLineCompleteActivity$2(this));
    }

    /**
     * Only "order_id" has to be non-empty to start loading here; "type" may be absent. If there is
     * no intent or no id, the screen shows a toast and closes.
     */
    @Override
    protected void initListener() {
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if(intent != null) {
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("type");
            if(TextUtils.isEmpty(orderId)) {
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            } else {
                requestDetail();
                // Defaults to 6 when the extra is absent. It is read after the request has been
                // started.
                orderStatus = intent.getIntExtra("order_status", 6);
            }
        } else {
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        }
    }

    @Override
    protected void loadData() {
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
                // truckLine is assigned only in showDetail, so these calls depend on a completed
                // successful load.
                PhoneUtils.callPhone(context, truckLine.getData().getSendPhone());
                break;
            case R.id.img_receive_call_phone:
                PhoneUtils.callPhone(context, truckLine.getData().getReceivePhone());
                break;
        }
    }

    /**
     * The login token falls back to an empty string when none is stored. The response is handled
     * by TruckLineCompleteActivity$3.
     */
    final void requestDetail() {
        Map<String, String> upMap = new HashMap<>();
        upMap.put("tid", orderId);
        upMap.put("type", orderType);
        upMap.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, upMap, new TruckLineCompleteActivity$3(this), context);
    }

    /**
     * The callback must assign orderList and feeInfoList before calling this, because the adapters
     * are built from those fields, not from the argument.
     */
    void showDetail(TruckLine truckLine) {
        this.truckLine = truckLine;
        orderAdapter = new TruckLineCompleteActivity$4(this, context, R.layout.item_detail_order, orderList);
        orderListView.setAdapter(orderAdapter);

        feeAdapter = new TruckLineCompleteActivity$5(this, context, R.layout.item_detail_fee, feeInfoList);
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

        // Pay type codes 1 to 4 map to labels. Any other value leaves the text as it was.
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
        // Turns off tap-to-retry once content is shown, so a tap on the content does not reload.
        loadingLayout.setClickable(false);
        loadingLayout.showContent();
    }
}
