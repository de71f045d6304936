/*
 * Shows one trunk-line transport that is waiting to depart and lets the user confirm its
 * departure. The order id and type from the launching intent are posted to a detail endpoint, and
 * the parsed reply fills the header fields, a numbered order list and a striped fee list. The
 * sender and receiver phone buttons read the stored reply, so they depend on a load having
 * finished. Confirming posts status 3 for the same id and type, and on success it opens the
 * in-transport screen and closes this one. The view lookups in initView and loadData rely on the
 * layout that initExtras sets.
 */
package com.obveren.ldy.module.business.order.trunkline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.obveren.ldy.model.truckline.TruckLine;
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
 * Description: 干线运输--待发运
 */
public class TruckLineWaitToStartActivity extends BaseActivity implements OnClickListener{
  /**
   * The last successful detail reply. Only fillData assigns it, and the phone buttons read their
   * numbers from it.
   */
  private TruckLine truckLine;
  private CommonAdapter<TruckLine.DataEntity.OrderListEntity> orderAdapter;
  /**
   * Assigned from the reply just before fillData builds its adapter over it, so a reload swaps in
   * a fresh list and a fresh adapter.
   */
  List<TruckLine.DataEntity.OrderListEntity> orderList;
  private CommonAdapter<TruckLine.DataEntity.FeeInfoEntity> feeAdapter;
  List<TruckLine.DataEntity.FeeInfoEntity> feeList;
  /**
   * Read from the intent's "order_id" extra. It is sent as "tid" when loading, as "transportid"
   * when confirming, and forwarded as "t_id" to the order detail screen.
   */
  String orderId;
  /**
   * Passed unchanged in both requests and forwarded to the in-transport screen.
   */
  String type;
  LoadingLayout loadingLayout;
  private TextView transportCode, sendTime, receiveTime, seals, sendSite, sendPeople, sendPhone;
  private ImageView sendPhoneButton;
  private TextView sendAddr, receiveSite, receivePeople, receivePhone;
  private ImageView receivePhoneButton;
  private TextView receiveAddr, remark;
  private MyListView orderListView, feeListView;
  private TextView payTypeText;
  private Button confirmButton;
  private Button retryButton;
  private TextView titleText;
  private Button backButton;

  /**
   * Stays null until a confirmation passes the network check, which is why both confirmation
   * callbacks test it before dismissing.
   */
  AlertDialog progressDialog;

  /**
   * The extras are ignored here; the intent is read later in initListener.
   */
  @Override protected void initExtras(Bundle extras) {
    setContentView(R.layout.activity_t_order_wait_to_start_truck_line);

  }

  @Override protected void initView() {

    loadingLayout = (LoadingLayout) findViewById(R.id.loadinglayout);
    transportCode = (TextView) findViewById(R.id.transport_code);
    sendTime = (TextView) findViewById(R.id.truck_info_send_time);
    receiveTime = (TextView)findViewById(R.id.wait_to_start_receive_time);
    seals = (TextView)findViewById(R.id.wait_to_start_seals);
    sendSite = (TextView)findViewById(R.id.wait_to_sale_send_site);
    sendPeople = (TextView)findViewById(R.id.wait_to_start_send_people);
    sendPhone = (TextView)findViewById(R.id.wait_to_start_send_phone);
    sendPhoneButton = (ImageView)findViewById(R.id.wait_to_start_send_phone_button);
    sendAddr = (TextView)findViewById(R.id.wait_to_start_send_addr);

    receiveSite = (TextView)findViewById(R.id.wait_to_sale_receive_site);
    receivePeople = (TextView)findViewById(R.id.wait_to_start_receive_people);
    receivePhone = (TextView)findViewById(R.id.wait_to_start_receive_phone);
    receivePhoneButton = (ImageView)findViewById(R.id.wait_to_start_receive_button);
    receiveAddr = (TextView)findViewById(R.id.wait_to_start_receive_addr);

    remark = (TextView)findViewById(R.id.wait_to_start_remark);

    orderListView = (MyListView)findViewById(R.id.wait_to_start_order_list_view);
    feeListView = (MyListView)findViewById(R.id.wait_to_start_price_list_view);
    payTypeText = (TextView)findViewById(R.id.wait_to_start_pay_type_text);
    confirmButton = (Button)findViewById(R.id.wait_to_start_confirm_button);

    sendPhoneButton.setOnClickListener(this);
    receivePhoneButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    // Tapping the loading layout acts as a retry. It is made clickable on the failure and 400
    // paths and made unclickable once content is shown, so taps on the filled screen do not
    // reload.
    loadingLayout.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // Both the id and the type are required for a retry, while the first load in initListener
        // checks only the id.
        if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)){
          ToastUtils.showToast(context, "数据异常，请稍后再试");
          finish();
        }else{
          loadingLayout.showLoading();
          loadOrders();
        }
      }
    });

    // Same retry rule as the layout tap, for the explicit retry button.
    retryButton = (Button)findViewById(R.id.loading_retry_button);
    retryButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)){
          ToastUtils.showToast(context, "数据异常，请稍后再试");
          finish();
        }else{
          loadingLayout.showLoading();
          loadOrders();
        }
      }
    });
  }

  @Override protected void initListener() {

    // The spinner stays up until fillData shows content or an error path replaces it.
    loadingLayout.showLoading();
    Intent intent = getIntent();
    if(intent == null){
      ToastUtils.showToast(context, "数据异常，请稍后再试");
      finish();
    }else {
      orderId = intent.getStringExtra("order_id");
      type = intent.getStringExtra("type");

      // Only the id is validated, so a missing type goes into the request map as null.
      if(TextUtils.isEmpty(orderId)){
        ToastUtils.showToast(context, "数据异常，请稍后再试");
        finish();
      }else{
        loadOrders();
      }
    }
  }

  /**
   * Only wires the toolbar; the network load is started from initListener.
   */
  @Override protected void loadData() {
    titleText = (TextView) findViewById(R.id.toolbar_title);
    backButton = (Button) findViewById(R.id.toolbar_back_button);

    titleText.setText(R.string.t_order_truck_line);

    backButton.setOnClickListener(this);
  }


  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.toolbar_back_button:
        finish();
        break;
      case R.id.wait_to_start_confirm_button:
        confirmTransport();
        break;
      case R.id.wait_to_start_send_phone_button:
        // Uses the stored reply from fillData to get the number to dial.
        PhoneUtils.callPhone(context, truckLine.getData().getSendPhone());
        break;
      case R.id.wait_to_start_receive_button:
        PhoneUtils.callPhone(context, truckLine.getData().getReceivePhone());
        break;
      default:
        break;
    }
  }

  /**
   * Builds the detail request from the current id, type and saved login token, which defaults to
   * an empty string when none is stored.
   */
  final void loadOrders() {

    Map<String, String> params = new HashMap<>();
    params.put("tid", orderId);
    params.put("type", type);
    params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
    // The callback owns all UI outcomes. Failure shows an error state with retry enabled, and
    // success branches on the server's status field.
    HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {

      @Override public void onFailure(Request request, Exception error) {
        ToastUtils.showToast(context, "系统繁忙，请稍后再试");
        loadingLayout.showError();
        loadingLayout.setClickable(true);
      }

      @Override public void onSuccess(String response) {
        try {
          Gson gson = new Gson();
          // The local variable shadows the field; fillData copies it into the field.
          TruckLine truckLine = gson.fromJson(response, TruckLine.class);
          // 200 fills the screen. 400 shows the server message and enables retry. 401 posts a
          // close event with code 1000, opens login, finishes, then posts the login-invalid event.
          // Any other status leaves the loading view unchanged.
          if (200 == truckLine.getStatus()) {
            orderList = truckLine.getData().getOrderList();
            feeList = truckLine.getData().getFeeInfo();
            fillData(truckLine);
          } else if (400 == truckLine.getStatus()) {
            loadingLayout.setClickable(true);
            loadingLayout.showError();
            ToastUtils.showToast(getApplicationContext(), truckLine.getMsg());
          } else if (401 == truckLine.getStatus()) {
            ToastUtils.showToast(context, "登录失效，请重新登录");
            EventBus.getDefault().post(new EventClose(1000));
            Router.build("activity://login").start();

            finish();
            EventBus.getDefault().post(new EventLoginInvalid(true));
          }
        }catch (Exception e){
          e.printStackTrace();
          ToastUtils.showToast(context, "数据异常，请稍后重试");
          finish();
        }
      }

      @Override public boolean check(Request request, Context context) {
        // Uses the activity's own context rather than the parameter. When offline, it shows the
        // error state before returning false.
        boolean isConnected = NetworkUtils.isNetworkAvailable(TruckLineWaitToStartActivity.this.context);
        if(!isConnected){
          ToastUtils.showToast(TruckLineWaitToStartActivity.this.context, "网络连接失败，请检查一下网络设置");
          loadingLayout.showError();
        }
        return isConnected;
      }
    }, context);
  }

  private void fillData(TruckLine truckLine){

    this.truckLine = truckLine;
    // A new adapter is created on every successful load, bound to the list just taken from the
    // reply.
    orderAdapter = new CommonAdapter<TruckLine.DataEntity.OrderListEntity>(context,
        R.layout.item_t_order_truck_order_wait_to_start_list_view, orderList){

      @Override protected void convert(ViewHolder holder, final TruckLine.DataEntity.OrderListEntity truckLineOrder) {

        // Positions are shown 1-based and zero-padded below ten: position 0 shows "01", position 8
        // shows "09", and position 9 shows "10".
        if(holder.getPosition() + 1 < 10){
          holder.setText(R.id.item_t_order_truck_order_number, "0"+(holder.getPosition()+1));
        }else{
          holder.setText(R.id.item_t_order_truck_order_number, ""+(holder.getPosition()+1));
        }
        holder.setText(R.id.transport_code, truckLineOrder.getOrderCode());

        // Only the first goods item is summarised: its name cut to four characters, its packing
        // name plus a suffix or a no-packing label when the packing is empty, and its count. When
        // there is more than one item, a trailing "等..." marks the rest. For example, two items
        // whose first is named "ABCDEFG", packed as "X", with count 3, give "ABCD X包装 3件等...".
        List<TruckLine.DataEntity.OrderListEntity.GoodsEntity> goodsList = truckLineOrder.getGoods();
        if(goodsList != null && !goodsList.isEmpty()) {
          TruckLine.DataEntity.OrderListEntity.GoodsEntity goods = goodsList.get(0);
          // A null name becomes empty, so the summary then starts with a space.
          String goodsName = goods.getName() == null ? "" : goods.getName();
          // Built even when the packing name is empty, but only used on the branches where it is
          // non-empty.
          String packingName = goods.getPackingName()+"包装";
          String goodsNumber  = goods.getNum()+"件";

          if(goodsList.size() == 1){
            if(TextUtils.isEmpty(goods.getPackingName())){
              if(!TextUtils.isEmpty(goodsName) && goodsName != null){
                if(goodsName.length() <= 4) {
                  holder.setText(R.id.order_goods_detail, goodsName + " 无包装 " + goodsNumber);
                }else{
                  holder.setText(R.id.order_goods_detail, goodsName.substring(0, 4) + " 无包装 " + goodsNumber);
                }
              }else{
                holder.setText(R.id.order_goods_detail, goodsName + " 无包装 " + goodsNumber);
              }
            }else{
              if(!TextUtils.isEmpty(goodsName) && goodsName != null){
                if(goodsName.length() <= 4) {
                  holder.setText(R.id.order_goods_detail, goodsName + " " + packingName + " " + goodsNumber);
                }else{
                  holder.setText(R.id.order_goods_detail, goodsName.substring(0, 4) + " " + packingName + " " + goodsNumber);
                }
              }else {
                holder.setText(R.id.order_goods_detail, goodsName + " " + packingName + " " + goodsNumber);
              }
            }
          }else{
            if(TextUtils.isEmpty(goods.getPackingName())){
              if(!TextUtils.isEmpty(goodsName) && goodsName != null) {
                if (goodsName.length() <= 4) {
                  holder.setText(R.id.order_goods_detail, goodsName + " 无包装 " + goodsNumber + "等...");
                }else{
                  holder.setText(R.id.order_goods_detail, goodsName.substring(0, 4) + " 无包装 " + goodsNumber + "等...");
                }
              }else{
                holder.setText(R.id.order_goods_detail, goodsName + " 无包装 " + goodsNumber + "等...");
              }
            }else{
              if(!TextUtils.isEmpty(goodsName) && goodsName != null) {
                if (goodsName.length() <= 4) {
                  holder.setText(R.id.order_goods_detail, goodsName + " " + packingName + " " + goodsNumber + "等...");
                } else {
                  holder.setText(R.id.order_goods_detail, goodsName.substring(0, 4) + " " + packingName + " " + goodsNumber + "等...");
                }
              }else {
                holder.setText(R.id.order_goods_detail, goodsName + " " + packingName + " " + goodsNumber + "等...");
              }
            }
          }

        }else{
          // An order without goods shows an empty detail line.
          holder.setText(R.id.order_goods_detail, "");
        }

        // Opens the per-order screen with this row's order id as a string and the transport id of
        // this screen.
        holder.setOnClickListener(R.id.order_detail_look, new OnClickListener() {
          @Override
          public void onClick(View v) {
            RouteRequest request = Router.build("activity://t_order_complete_truck_line_s");
            request.putExtra("order_id", ""+truckLineOrder.getOrderId());
            request.putExtra("t_id", TruckLineWaitToStartActivity.this.orderId);
            request.start();
          }
        });
      }
    };
    orderListView.setAdapter(orderAdapter);

    feeAdapter = new CommonAdapter<TruckLine.DataEntity.FeeInfoEntity>(context, R.layout.item_t_order_truck_line_price_list_view
        , feeList) {

      @Override protected void convert(ViewHolder holder, final TruckLine.DataEntity.FeeInfoEntity feeInfoEntity) {
        // Even positions get the grey stripe and odd ones white, so the first fee row is grey.
        if(holder.getPosition() %2 == 0){
          holder.setBackgroundColor(R.id.price_layout, Color.parseColor("#F6F6F7"));
        }else{
          holder.setBackgroundColor(R.id.price_layout, Color.parseColor("#FFFFFF"));
        }
        holder.setText(R.id.price_type, feeInfoEntity.getName());
        // The value is turned into text by concatenation, so it shows exactly as the parsed number
        // prints.
        holder.setText(R.id.price_money, ""+feeInfoEntity.getValue());
      }
    };
    feeListView.setAdapter(feeAdapter);

    transportCode.setText(truckLine.getData().getTransportCode());
    receiveTime.setText(truckLine.getData().getReceiveTime());
    seals.setText(truckLine.getData().getSeals());
    sendSite.setText(truckLine.getData().getSendStieName());
    sendPeople.setText(truckLine.getData().getSendPeople());
    sendPhone.setText(truckLine.getData().getSendPhone());
    sendAddr.setText(truckLine.getData().getSendAddr());
    remark.setText(truckLine.getData().getRemark());
    sendTime.setText(truckLine.getData().getSendTime());
    // Codes 1 to 4 map to cash, pay on delivery, pay on receipt and monthly settlement. Any other
    // code leaves the layout's existing text.
    if(1 == truckLine.getData().getPayType()){
      payTypeText.setText("现金支付");
    }else if(2 == truckLine.getData().getPayType()){
      payTypeText.setText("到付");
    }else if(3 == truckLine.getData().getPayType()){
      payTypeText.setText("回单付");
    }else if(4 == truckLine.getData().getPayType()){
      payTypeText.setText("月结");
    }
    receiveSite.setText(truckLine.getData().getReceiveStieName());
    receivePeople.setText(truckLine.getData().getReceivePeople());
    receivePhone.setText(truckLine.getData().getReceivePhone());
    receiveAddr.setText(truckLine.getData().getReceiveAddr());

    // Disabling clicks here is what stops the retry listener from firing over loaded content.
    loadingLayout.setClickable(false);
    loadingLayout.showContent();
  }

  /**
   * Sends the departure action for the loaded transport and moves the user to the in-transport
   * screen when the server accepts it.
   */
  private void confirmTransport(){


    Map<String, String> params = new HashMap<>();
    params.put("transportid", orderId);
    params.put("status", "3");//确认发车
    params.put("type", type);
    params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
    HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {

      @Override public void onFailure(Request request, Exception error) {
        if(progressDialog != null) {
          progressDialog.dismiss();
        }
        ToastUtils.showToast(context, "系统繁忙，请稍后再试");
      }

      @Override public void onSuccess(String response) {
        if(progressDialog != null) {
          progressDialog.dismiss();
        }
        try {
          // getInt and getString throw when a key is missing, which lands in the catch below and
          // shows a busy toast.
          JSONObject jsonObject = new JSONObject(response);
          int status = jsonObject.getInt("status");
          String message = jsonObject.getString("msg");

          // On success, the next screen receives the same id and type, this screen finishes, and
          // refresh event 3001 is posted.
          if (200 == status) {
            RouteRequest request = Router.build("activity://t_order_on_transport_truck_line");
            request.putExtra("order_id", orderId);
            request.putExtra("type", type);
            request.start();
            finish();
            EventBus.getDefault().post(new EventRefresh(3001));
          } else if(400 == status){
            ToastUtils.showToast(getApplicationContext(), message);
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

      @Override public boolean check(Request request, Context context) {

        boolean isConnected = NetworkUtils.isNetworkAvailable(TruckLineWaitToStartActivity.this.context);
        // The progress dialog is shown only when online. It can be cancelled by back or an outside
        // tap, and the callbacks dismiss it when the reply arrives.
        if(isConnected){
          progressDialog = new LoadingDialog(TruckLineWaitToStartActivity.this.context, "操作中");
          progressDialog.setCancelable(true);
          progressDialog.setCanceledOnTouchOutside(true);
          progressDialog.show();
        }else{
          ToastUtils.showToast(TruckLineWaitToStartActivity.this.context, "网络连接失败，请检查一下网络设置");
        }

        return  isConnected;
      }
    }, context);

  }
}
