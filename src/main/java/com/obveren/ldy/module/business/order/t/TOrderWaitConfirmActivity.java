/*
 * Shows one transport order that is waiting for confirmation and lets the user confirm it. The
 * order id and type come from the launching intent. loadDetails posts them with the saved login
 * token. On a 200 reply, showDetails fills the header views and builds a list adapter over the
 * nested orders; 400 and 401 replies show the server message or send the user to login instead.
 * The confirm button calls confirmOrder, which posts a status change and, on success, opens the
 * next-stage screen and broadcasts a refresh event. orderId and type are shared by both requests
 * and by the order routes, and details is set only after a successful load.
 */
package com.obveren.ldy.module.business.order.t;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.tipei.TiPeiDetails;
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
 * Acts as its own click listener for the back, confirm and call views; the loading layout, retry
 * button and list rows get anonymous listeners instead.
 */
public class TOrderWaitConfirmActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    private ImageView callButton;
    private TextView transportCodeView;
    private TextView sendTimeView;
    private TextView sealsView;
    private TextView sendSiteView;
    private TextView sendPeopleView;
    private TextView sendPhoneView;
    private TextView sendAddrView;
    private TextView remarkView;
    private MyListView orderListView;
    private TextView feeTotalView;
    private Button confirmButton;
    private TextView addressLabel;
    private TextView dateLabel;
    /**
     * Created anew in confirmOrder's connectivity check each time the network is up, and null
     * until the first such check.
     */
    AlertDialog progressDialog;
    private Button retryButton;
    /**
     * Switches between loading, content and error states. It is made clickable after failures and
     * unclickable after a successful load, so tapping it reloads only from the error view.
     */
    LoadingLayout loadingLayout;

    /**
     * Last successfully parsed reply; null until the first 200 response. The header call button
     * reads the sender phone from it.
     */
    private TiPeiDetails details;
    private CommonAdapter<TiPeiDetails.DataEntity.OrderListEntity> adapter;
    /**
     * Nested order list from the reply. It is assigned before showDetails runs so the adapter is
     * built on it.
     */
    List<TiPeiDetails.DataEntity.OrderListEntity> orders;
    String orderId;
    /**
     * Order type from the intent. It is sent with both requests and every order route, and the
     * value "2" switches the date and address labels.
     */
    String type;

    @Override
    protected void initExtras(Bundle extras) {
        // The layout is set in this hook, so the findViewById calls in initView and loadData
        // depend on this having run first.
        setContentView(R.layout.activity_d_order_v3);
    }

    @Override
    protected void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_view);
        transportCodeView = (TextView) findViewById(R.id.transport_code);
        addressLabel = (TextView) findViewById(R.id.address_label);
        dateLabel = (TextView) findViewById(R.id.date_label);
        sendTimeView = (TextView) findViewById(R.id.send_time);
        sealsView = (TextView) findViewById(R.id.seals);
        sendSiteView = (TextView) findViewById(R.id.send_site);
        sendPeopleView = (TextView) findViewById(R.id.send_people);
        sendPhoneView = (TextView) findViewById(R.id.send_phone);
        sendAddrView = (TextView) findViewById(R.id.send_addr);
        remarkView = (TextView) findViewById(R.id.remark);
        orderListView = (MyListView) findViewById(R.id.order_list);
        confirmButton = (Button) findViewById(R.id.confirm);
        callButton = (ImageView) findViewById(R.id.call);
        feeTotalView = (TextView) findViewById(R.id.fee_total);
        confirmButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        // Tapping the loading layout retries the load with the same guard as the retry button: a
        // missing id or type closes the screen instead of sending a request.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)){
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                }else{
                    loadingLayout.showLoading();
                    loadDetails();
                }
            }
        });
        retryButton = (Button) findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)){
                    ToastUtils.showToast(context, "数据异常，请稍后再试");
                    finish();
                }else{
                    loadingLayout.showLoading();
                    loadDetails();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // Shows the loading state first, then reads order_id and type from the intent. If either
        // is missing, the activity ends with a toast; otherwise the first load starts.
        loadingLayout.showLoading();
        Intent intent = getIntent();
        if(intent == null){
            ToastUtils.showToast(context, "数据异常，请稍后再试");
            finish();
        }else{
            orderId = intent.getStringExtra("order_id");
            type = intent.getStringExtra("type");
            if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(type)){
                ToastUtils.showToast(context, "数据异常，请稍后再试");
                finish();
            }else{
                loadDetails();
            }
        }
    }

    @Override
    protected void loadData() {
        // Wires the title bar; the back button is handled in onClick.
        titleView = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.back);
        titleView.setText(R.string.wait_confirm);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                confirmOrder();
                break;
            case R.id.call:
                // details is assigned only in showDetails, so this dials the sender phone from the
                // latest successfully parsed reply.
                PhoneUtils.callPhone(context, details.getData().getSendPhone());
                break;
        }
    }

    /**
     * 获取详情数据
     */
    final void loadDetails(){
        // Sends tid and type with the stored login token, or an empty token when none is saved. A
        // reply is parsed with Gson into TiPeiDetails.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", orderId);
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context context) {
                // Uses the activity's own context field rather than the context parameter. When
                // offline, the error view is shown before the false result goes back to
                // HttpClient.
                boolean isConnected = NetworkUtils.isNetworkAvailable(TOrderWaitConfirmActivity.this.context);
                if(!isConnected){
                    ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "网络连接失败，请检查一下网络设置");
                    loadingLayout.showError();
                }
                return isConnected;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                // Unlike the offline path, a failure also makes the layout clickable, so a tap on
                // the error view calls loadDetails again through the listener set in initView.
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String response) {
                try{
                    Gson gson = new Gson();
                    TiPeiDetails statusInfo = gson.fromJson(response, TiPeiDetails.class);
                    if(200 == statusInfo.getStatus()){
                        // Clicks are disabled once content shows, so tapping the content cannot
                        // start another load.
                        loadingLayout.setClickable(false);
                        loadingLayout.showContent();
                        // orders must be assigned before showDetails, because the adapter there is
                        // constructed from this field rather than from the method argument.
                        orders = statusInfo.getData().getOrderList();
                        showDetails(statusInfo);
                    }else if(400 == statusInfo.getStatus()){
                        loadingLayout.setClickable(true);
                        loadingLayout.showError();
                        ToastUtils.showToast(getApplicationContext(), statusInfo.getMsg());
                    }else if(401 == statusInfo.getStatus()){
                        // For a 401 reply, screens listening for EventClose with code 1000 are
                        // closed, login is opened and this activity finishes; the invalid-login
                        // event is posted last.
                        ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        //跳转至登录界面
                        Router.build("activity://login").start();
                        finish();
                        //发送登录失效事件
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                }catch (Exception e){
                    // A malformed reply, or one whose data section is missing when showDetails
                    // reads it, ends here and closes the screen instead of leaving partial
                    // details.
                    e.printStackTrace();
                    ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "数据异常，请稍后重试");
                    finish();
                }
            }
        }, context);
    }

    /**
     * 显示详情
     * @param details
     */
    private void showDetails(TiPeiDetails details){
        // Kept so the header call button can read the sender phone later.
        this.details = details;

        // Rows are built from the orders field. Each row's click route carries that row's own
        // order id together with this screen's orderId as t_id.
        adapter = new CommonAdapter<TiPeiDetails.DataEntity.OrderListEntity>(
                context, R.layout.item_d_order_wait_confirm, orders) {
            @Override
            protected void convert(ViewHolder holder, final TiPeiDetails.DataEntity.OrderListEntity item) {

                // two-digit numbering for the first nine items
                if(holder.getPosition() < 9){
                    // Position 0 shows "01" and position 8 shows "09"; from position 9 the plain
                    // number, such as "10", is used.
                    holder.setText(R.id.num, "0" + (holder.getPosition() + 1));
                }else{
                    holder.setText(R.id.num, (holder.getPosition() + 1) + "");
                }

                // Row date labels are the reverse of the header's labels set at the end of
                // showDetails: type "2" shows 发货日期 here but 到货日期 in the header.
                if("2".equals(type)){
                    holder.setText(R.id.depart_date, "发货日期");
                }else{
                    holder.setText(R.id.depart_date, "到货日期");
                }

                holder.setText(R.id.transport_code, item.getOrderCode());
                holder.setText(R.id.address, item.getAddr());
                holder.setText(R.id.send_people, item.getPeople());
                holder.setText(R.id.send_phone, item.getPhone());
                holder.setText(R.id.total_fee, item.getPrice() + "元");
                holder.setText(R.id.send_time, item.getTime());
                // Only the first goods entry is summarised: its name cut to four characters, its
                // packing name with 包装 appended, and its count with 件.
                List<TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity> goods = item.getGoods();
                if(goods != null && !goods.isEmpty()){
                    TiPeiDetails.DataEntity.OrderListEntity.GoodsEntity good = goods.get(0);
                    String cargoName = good.getName() == null ? "" : good.getName();
                    // An empty or null packing name leaves this empty, which selects the 无包装 text
                    // in the branches below.
                    String packing =  TextUtils.isEmpty(good.getPackingName()) ? "" : good.getPackingName() + "包装";
                    String count =  good.getNum() + "件";
                    // For name "Cement", packing "Wood" and num 3, a single entry gives "Ceme
                    // Wood包装 3件", and more than one entry gives the same text with 等... appended.
                    // With no packing, the single-entry result is "Ceme 无包装 3件".
                    if(goods.size() == 1){
                        if(TextUtils.isEmpty(packing)){
                            if(!TextUtils.isEmpty(cargoName) && cargoName != null){
                                if(cargoName.length() <= 4){
                                    holder.setText(R.id.cargo, cargoName + " 无包装 " + count);
                                }else{
                                    holder.setText(R.id.cargo, cargoName.substring(0, 4) + " 无包装 " + count);
                                }
                            }else{
                                // An empty or null name yields only the packing part with a
                                // leading space, for example " 无包装 3件".
                                holder.setText(R.id.cargo, cargoName + " 无包装 " + count);
                            }
                        }else{
                            if(!TextUtils.isEmpty(cargoName) && cargoName != null){
                                if(cargoName.length() <= 4){
                                    holder.setText(R.id.cargo, cargoName + " " + packing + " " + count);
                                }else{
                                    holder.setText(R.id.cargo, cargoName.substring(0, 4) + " " + packing + " " + count);
                                }
                            }else{
                                holder.setText(R.id.cargo, cargoName + " " + packing + " " + count);
                            }
                        }
                    }else{
                        if(TextUtils.isEmpty(packing)){
                            if(!TextUtils.isEmpty(cargoName) && cargoName != null){
                                if(cargoName.length() <= 4){
                                    holder.setText(R.id.cargo, cargoName + " 无包装 " + count + "等...");
                                }else{
                                    holder.setText(R.id.cargo, cargoName.substring(0, 4) + " 无包装 " + count + "等...");
                                }
                            }else{
                                holder.setText(R.id.cargo, cargoName + " 无包装 " + count + "等...");
                            }
                        }else{
                            if(!TextUtils.isEmpty(cargoName) && cargoName != null){
                                if(cargoName.length() <= 4){
                                    holder.setText(R.id.cargo, cargoName + " " + packing + " " + count + "等...");
                                }else{
                                    holder.setText(R.id.cargo, cargoName.substring(0, 4) + " " + packing + " " + count + "等...");
                                }
                            }else{
                                holder.setText(R.id.cargo, cargoName + " " + packing + " " + count + "等...");
                            }
                        }
                    }
                }else{
                    // With no goods, the cargo line is set to an empty string.
                    holder.setText(R.id.cargo, "");
                }
                // The row call button dials the row's own phone, not the sender phone shown in the
                // header.
                holder.setOnClickListener(R.id.item_call, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.callPhone(TOrderWaitConfirmActivity.this.context, item.getPhone());
                    }
                });
                holder.setOnClickListener(R.id.wrapper, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the per-order screen with the row's order id converted to a
                        // string, plus this screen's orderId and type.
                        RouteRequest request = Router.build("activity://s_order_wait_confirm");
                        request.putExtra("order_id", item.getOrderId()+"");
                        request.putExtra("t_id", orderId);
                        request.putExtra("type", type);
                        request.start();
                    }
                });
            }
        };
        // The header fields are filled after the adapter is set, all from details.getData().
        orderListView.setAdapter(adapter);

        transportCodeView.setText(details.getData().getTransportCode());
        sendTimeView.setText(details.getData().getSendTime());
        sealsView.setText(details.getData().getSeals());
        sendSiteView.setText(details.getData().getSendStieName());
        sendPeopleView.setText(details.getData().getSendPeople());
        sendPhoneView.setText(details.getData().getSendPhone());
        sendAddrView.setText(details.getData().getSendAddr());
        remarkView.setText(details.getData().getRemark());
        feeTotalView.setText("共" + details.getData().getFeeTotal() + "元");
        // Header labels: type "2" shows 目的地 and 到货日期, and any other type shows 出发点 and 发货日期.
        if("2".equals(type)){
            addressLabel.setText("目的地");
            dateLabel.setText("到货日期：");
        }else{
            addressLabel.setText("出发点");
            dateLabel.setText("发货日期：");
        }
    }

    /**
     * 确认接运单
     */
    private void confirmOrder() {
        // Posts transportid with a fixed status of "2", together with type and the login token, to
        // the operate endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("transportid", orderId);
        params.put("status", "2");
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(TOrderWaitConfirmActivity.this.context);
                if(isConnected){
                    // The dialog is created only when the network is up. onFailure and onSuccess
                    // therefore check it for null before dismissing.
                    progressDialog = new LoadingDialog(TOrderWaitConfirmActivity.this.context, "操作中");
                    // The user may dismiss the dialog with back or an outside touch; onFailure and
                    // onSuccess call dismiss on it either way.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                }else{
                    ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                try {
                    // This reply is read with org.json rather than Gson. A missing status or msg
                    // key throws and goes to the catch below.
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    String msg = jsonObj.getString("msg");
                    if(200 == status){
                        // On success, the wait-to-start screen opens for the same order and type,
                        // this screen finishes, and EventRefresh with code 3001 is posted
                        // afterwards.
                        RouteRequest routeRequest = Router.build("activity://t_order_wait_to_start");
                        routeRequest.putExtra("order_id", orderId);
                        routeRequest.putExtra("type", type);
                        routeRequest.start();
                        finish();
                        //发送刷新事件
                        EventBus.getDefault().post(new EventRefresh(3001));
                    }else if(400 == status){
                        // A 400 reply leaves the user on this screen with the server message, so
                        // confirm can be pressed again.
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }else if(401 == status){
                        // Same 401 handling as loadDetails: close listeners with code 1000, open
                        // login, finish, then post the invalid-login event.
                        ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        //跳转至登录界面
                        Router.build("activity://login").start();
                        finish();
                        //发送登录失效事件
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                }catch (Exception e){
                    // A parse error here only shows a toast; unlike loadDetails, the activity
                    // stays open.
                    ToastUtils.showToast(TOrderWaitConfirmActivity.this.context, "服务器繁忙，请稍后再试");
                }
            }
        }, context);
    }
}
