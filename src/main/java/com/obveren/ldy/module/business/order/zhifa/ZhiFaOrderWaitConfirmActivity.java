/*
 * Shows a direct-shipment order that is waiting for confirmation and lets the user confirm it. The
 * order id and type come from the launching intent in initListener and are shared by both
 * requests: loadOrderDetail fetches the detail from transportDetailUrl, and confirmOrder posts to
 * operateTransportUrl. A successful detail load stores the response in zhiFaData through
 * bindOrder, which fills the text views and the goods and fee lists; the phone icons later read
 * numbers from it. Both responses carry their own status field, which is compared against 200, 400
 * and 401, and 401 sends the user to the login screen.
 */
package com.obveren.ldy.module.business.order.zhifa;

import android.app.AlertDialog;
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
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.zhifa.ZhiFa;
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

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直发订单待确认界面
 */
public class ZhiFaOrderWaitConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Looked up in loadData rather than initView, together with backButton.
	 */
	private TextView titleView;
	private Button backButton;
	/**
	 * Switches between loading, content and error states; it is made clickable only in the error
	 * state so that a tap there reloads the detail.
	 */
	LoadingLayout loadingLayout;
	private TextView transportCodeView;
	private TextView sendTimeView;
	private TextView receiveTimeView;
	private TextView goodsNumberView;
	private TextView sendStationView;
	private TextView sendPeopleView;
	private TextView sendPhoneView;
	private ImageView sendPhoneButtonImage;
	private TextView sendAddressView;
	private TextView receiveStationView;
	private TextView receivePeopleView;
	private TextView receivePhoneView;
	private ImageView receivePhoneButtonImage;
	private TextView receiveAddressView;
	private TextView remarkView;
	private TextView extraInfoView;
	private MyListView goodsListView;
	private MyListView feeListView;
	private TextView payTypeView;
	private TextView receiptCopiesView;
	private TextView deliveryNotifyView;
	private TextView receiveNumberView;
	private Button confirmButton;
	private Button retryButton;
	
	/**
	 * Set from the detail response just before bindOrder, which builds both adapters over these
	 * lists.
	 */
	List<ZhiFa.DataEntity.FeeInfoEntity> feeList;
	List<ZhiFa.DataEntity.GoodsEntity> goodsList;
	private CommonAdapter<ZhiFa.DataEntity.GoodsEntity> goodsAdapter;
	private CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity> feeAdapter;
	/**
	 * Created anew in the confirm request's check callback and dismissed in either result
	 * callback; stays null until a confirm has passed the network check.
	 */
	AlertDialog progressDialog;
	String orderId;
	String orderType;
	/**
	 * Null until the first successful detail load; the phone-icon clicks dereference it.
	 */
	private ZhiFa zhiFaData;
	
	@Override
	protected void initExtras(Bundle savedInstanceState) {
		// The layout must be set here, because every findViewById in initView and loadData looks
		// up views from it.
		setContentView(R.layout.activity_zhifa_order_wait_to_confirm);
		
	}
	
	@Override
	protected void initView(){
		loadingLayout = (LoadingLayout) findViewById(R.id.loadinglayout_wait_confirm);
		transportCodeView = (TextView) findViewById(R.id.tv_transport_code_in_wait_to_confirm);
		sendTimeView = (TextView) findViewById(R.id.tv_send_time_in_wait_to_comfirm);
		receiveTimeView = (TextView) findViewById(R.id.tv_receive_time_in_wait_to_confirm);
		goodsNumberView = (TextView) findViewById(R.id.tv_goods_number_in_wait_to_confirm);
		sendStationView = (TextView) findViewById(R.id.tv_send_station_in_wait_to_confirm);
		sendPeopleView = (TextView) findViewById(R.id.tv_send_people_in_wait_to_confirm);
		sendPhoneView = (TextView) findViewById(R.id.tv_send_phone_in_wait_to_confirm);
		sendPhoneButtonImage = (ImageView) findViewById(R.id.img_send_phone_in_wait_to_confirm);
		sendAddressView = (TextView) findViewById(R.id.tv_send_address_in_wait_to_confirm);
		receiveStationView = (TextView) findViewById(R.id.tv_receive_station_in_wait_to_confirm);
		receivePeopleView = (TextView) findViewById(R.id.tv_receive_people_in_wait_to_confirm);
		receivePhoneView = (TextView) findViewById(R.id.tv_receive_phone_in_wait_to_confirm);
		receivePhoneButtonImage = (ImageView) findViewById(R.id.img_receive_phone_in_wait_to_confirm);
		receiveAddressView = (TextView) findViewById(R.id.tv_receive_address_in_wait_to_confirm);
		remarkView = (TextView) findViewById(R.id.tv_remark_in_wait_to_confirm);
		extraInfoView = (TextView) findViewById(R.id.tv_extra_remark_in_wait_to_confirm);
		goodsListView = (MyListView) findViewById(R.id.lv_display_goods_in_wait_to_confirm);
		feeListView = (MyListView) findViewById(R.id.lv_display_fees_in_wait_to_confirm);
		payTypeView = (TextView) findViewById(R.id.tv_paytype_in_wait_to_confirm);
		receiptCopiesView = (TextView) findViewById(R.id.tv_receive_copies_in_wait_to_confirm);
		deliveryNotifyView = (TextView) findViewById(R.id.tv_deliver_notify_in_wait_to_confirm);
		receiveNumberView = (TextView) findViewById(R.id.tv_receipt_number_in_wait_to_confirm);
		confirmButton = (Button) findViewById(R.id.confirm_receipt_btn);
		confirmButton.setOnClickListener(this);
		sendPhoneButtonImage.setOnClickListener(this);
		receivePhoneButtonImage.setOnClickListener(this);
		loadingLayout.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				// Retry needs both extras non-empty; otherwise the screen closes instead of
				// sending a request that lacks them.
				if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderType)){
					loadingLayout.showLoading();
					loadOrderDetail();
				}else{
					ToastUtils.showToast(context,"数据异常，请稍后再试");
					finish();
				}
			}
		});
		retryButton = (Button) findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderType)){
					loadingLayout.showLoading();
					loadOrderDetail();
				}else{
					ToastUtils.showToast(context,"数据异常，请稍后再试");
					finish();
				}
			}
		});
	}
	
	@Override
	protected void initListener(){
		// The loading state is shown first, so the screen shows progress while the intent is read
		// and the request is sent.
		loadingLayout.showLoading();
		Intent intent = getIntent();
		if(null == intent){
			ToastUtils.showToast(context,"数据异常，请稍后再试");
			finish();
			return ;
		}
		orderId = intent.getStringExtra("order_id");
		orderType = intent.getStringExtra("type");
		// Only orderId is checked here, so orderType may still be null or empty when the first
		// request is built; the retry handlers check both values.
		if(!TextUtils.isEmpty(orderId)){
			loadOrderDetail();
		}else {
			ToastUtils.showToast(context,"数据异常，请稍后再试");
			finish();
		}
	}
	
	@Override
	protected void loadData(){
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (Button) findViewById(R.id.tv_back);
		titleView.setText(R.string.title_confirm_receipt);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tv_back:
				this.finish();
				break;
			case R.id.confirm_receipt_btn:
				confirmOrder();
				break;
			case R.id.img_send_phone_in_wait_to_confirm:
				// The number comes from zhiFaData, so this depends on a detail load having already
				// reached bindOrder.
				PhoneUtils.callPhone(context,zhiFaData.getData().getSendPhone());
				break;
			case R.id.img_receive_phone_in_wait_to_confirm:
				PhoneUtils.callPhone(context,zhiFaData.getData().getReceivePhone());
				break;
		}
	}
	
	/**
	 * Sends the order id as tid, the order type, and the saved login token, which is an empty
	 * string if none is stored. The callback then moves loadingLayout to content, error or login
	 * depending on the outcome.
	 */
	final void loadOrderDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", orderId);
		params.put("type", orderType);
		params.put("token", SharedPrefUtils.getInstance().getString("login_token",""));
		// check reports whether the network is up and puts the layout into its error state when it
		// is not; onFailure and onSuccess handle the request's outcome.
		HttpClient.send(ApiUrls.transportDetailUrl, params, new HttpCallback<String>() {
			@Override
			public void onFailure(Request request, Exception e) {
				ToastUtils.showToast(context,"系统繁忙，请稍后再试");
				loadingLayout.showError();
				// Making the layout clickable lets a tap on the error view call loadOrderDetail
				// again.
				loadingLayout.setClickable(true);
			}
			
			@Override
			public void onSuccess(String response) {
				try {
					ZhiFa data = new Gson().fromJson(response,ZhiFa.class);
					// The body's own status field is compared here, not the HTTP response code.
					// Any status other than 200, 400 or 401 changes nothing, so the loading state
					// remains.
					if(HttpURLConnection.HTTP_OK == data.getStatus()){
						// Clickability is turned off so taps on the shown content do not trigger a
						// reload.
						loadingLayout.setClickable(false);
						loadingLayout.showContent();
						// Both lists must be assigned before bindOrder, because its adapters are
						// built over these fields.
						goodsList = data.getData().getGoods();
						feeList = data.getData().getFeeInfo();
						bindOrder(data);
					}else if(HttpURLConnection.HTTP_BAD_REQUEST == data.getStatus()){
						loadingLayout.setClickable(true);
						loadingLayout.showError();
						ToastUtils.showToast(getApplicationContext(),data.getMsg());
					}else if(HttpURLConnection.HTTP_UNAUTHORIZED == data.getStatus()){
						ToastUtils.showToast(context,"登录失效，请重新登录");
						// On an expired login, EventClose(1000) is posted first, then the login
						// screen is opened, this screen closes, and EventLoginInvalid is posted
						// last.
						EventBus.getDefault().post(new EventClose(1000));
						Router.build("activity://login").start();
						finish();
						EventBus.getDefault().post(new EventLoginInvalid(true));
					}
				}catch (Exception e){
					e.printStackTrace();
					ToastUtils.showToast(context,"数据异常，请稍后重试");
					finish();
				}
			}
			
			@Override
			public boolean check(Request request,Context context) {
				boolean available = NetworkUtils.isNetworkAvailable(ZhiFaOrderWaitConfirmActivity.this.context);
				if(false == available){
					ToastUtils.showToast(ZhiFaOrderWaitConfirmActivity.this.context,"网络连接失败，请检查一下网络设置");
					loadingLayout.showError();
				}
				return available;
			}
		},context);
	}
	
	/**
	 * Called only after a 200 response, with goodsList and feeList already set from the same data.
	 */
	private void bindOrder(ZhiFa data) {
		//绑定数据
		zhiFaData = data;
		goodsAdapter = new CommonAdapter<ZhiFa.DataEntity.GoodsEntity>(context,R.layout.item_transport_goods,goodsList) {
			@Override
			protected void convert(ViewHolder holder, ZhiFa.DataEntity.GoodsEntity goods) {
				holder.setText(R.id.tv_goods_name_in_item,goods.getName());
				holder.setText(R.id.tv_packaging_in_item,goods.getPackingName());
				holder.setText(R.id.tv_goods_weight_in_item,goods.getWeight() + "公斤");
				holder.setText(R.id.tv_goods_mxj_in_item,goods.getVolume() + "方");
				holder.setText(R.id.tv_goods_number_in_item,goods.getNum() + "件");
			}
		};
		goodsListView.setAdapter(goodsAdapter);
		feeAdapter = new CommonAdapter<ZhiFa.DataEntity.FeeInfoEntity>(context,R.layout.item_transport_fees,feeList) {
			@Override
			protected void convert(ViewHolder holder, ZhiFa.DataEntity.FeeInfoEntity fees) {
				// Rows alternate in colour: positions 0, 2 and 4 are grey (#F6F6F7), and positions
				// 1 and 3 are white.
				if(0 == holder.getPosition() % 2){
					holder.setBackgroundColor(R.id.rl_item_fee,Color.parseColor("#F6F6F7"));
				}else{
					holder.setBackgroundColor(R.id.rl_item_fee,Color.parseColor("#FFFFFF"));
				}
				holder.setText(R.id.tv_fee_name,fees.getName());
				// The value is concatenated with an empty string so that setText receives text
				// rather than a number.
				holder.setText(R.id.tv_fee,""+fees.getValue());
			}
		};
		feeListView.setAdapter(feeAdapter);
		transportCodeView.setText(data.getData().getTransportCode());
		receiveTimeView.setText(data.getData().getReceiveTime());
		goodsNumberView.setText(data.getData().getGoodsNumber());
		sendStationView.setText(data.getData().getSendStieName());
		sendPeopleView.setText(data.getData().getSendPeople());
		sendPhoneView.setText(data.getData().getSendPhone());
		sendAddressView.setText(data.getData().getSendAddr());
		remarkView.setText(data.getData().getRemark());
		receiptCopiesView.setText(data.getData().getReceiptCopies()+ "份");
		// Only 1 and 0 are mapped; any other value leaves the view's existing text as it is.
		if(1 ==data.getData().getDeliveryNotification()){
			deliveryNotifyView.setText("是");
		}else if(data.getData().getDeliveryNotification() == 0){
			deliveryNotifyView.setText("否");
		}
		receiveNumberView.setText(data.getData().getReceiptNumber());
		sendTimeView.setText(data.getData().getSendTime());
		
		// Pay types 1 to 4 each map to a label; any other value leaves the layout's default text.
		if(1 == data.getData().getPayType()){
			payTypeView.setText("现金支付");
		}else if(2 == data.getData().getPayType()){
			payTypeView.setText("到付");
		}else if(3 == data.getData().getPayType()){
			payTypeView.setText("回单付");
		}else if(4 == data.getData().getPayType()){
			payTypeView.setText("月结");
		}
		receiveStationView.setText(data.getData().getReceiveStieName());
		receivePeopleView.setText(data.getData().getReceivePeople());
		receivePhoneView.setText(data.getData().getReceivePhone());
		receiveAddressView.setText(data.getData().getReceiveAddr());
	}
	
	//确认订单
	private void confirmOrder(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("transportid", orderId);
		// The same fixed status value "2" is sent with every confirm.
		params.put("status", "2");
		params.put("type", orderType);
		params.put("token", SharedPrefUtils.getInstance().getString("login_token",""));
		HttpClient.send(ApiUrls.operateTransportUrl,params,new HttpCallback<String>() {
			@Override
			public void onFailure(Request request, Exception e) {
				// The dialog may be null if check never created one, hence the guard before
				// dismissing.
				if(null != progressDialog){
					progressDialog.dismiss();
				}
				ToastUtils.showToast(context,"系统繁忙，请稍后再试");
			}
			
			@Override
			public void onSuccess(String response) {
				if(null != progressDialog){
					progressDialog.dismiss();
				}
				try{
					JSONObject confirmObject = new JSONObject(response);
					// getInt and getString throw if a key is missing, and the catch below turns
					// that into a toast.
					int status = confirmObject.getInt("status");
					String msg = confirmObject.getString("msg");
					if(HttpURLConnection.HTTP_OK == status){
						// On success the same order_id and type are passed on to the wait-to-start
						// screen. This screen then closes, and EventRefresh(3001) is posted.
						RouteRequest request = Router.build("activity://t_order_wait_to_start_zhi_fa");
						request.putExtra("order_id",orderId);
						request.putExtra("type",orderType);
						request.start();
						finish();
						EventBus.getDefault().post(new EventRefresh(3001));
					}else if(HttpURLConnection.HTTP_BAD_REQUEST == status){
						ToastUtils.showToast(getApplicationContext(),msg);
					}else if(HttpURLConnection.HTTP_UNAUTHORIZED == status){
						ToastUtils.showToast(context,"登录失效，请重新登录");
						EventBus.getDefault().post(new EventClose(1000));
						Router.build("activity://login").start();
						finish();
						EventBus.getDefault().post(new EventLoginInvalid(true));
					}
				}catch(Exception e){
					ToastUtils.showToast(context,"服务器繁忙，请稍后再试");
				}
			}
			
			@Override
			public boolean check(Request request, Context context) {
				boolean available = NetworkUtils.isNetworkAvailable(ZhiFaOrderWaitConfirmActivity.this.context);
				if(available){
					// The dialog is shown only once the network check has passed, so a dialog
					// exists whenever a result callback runs. It can be dismissed with back or an
					// outside tap.
					progressDialog = new LoadingDialog(ZhiFaOrderWaitConfirmActivity.this.context,"操作中");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(true);
					progressDialog.show();
				}else {
					ToastUtils.showToast(ZhiFaOrderWaitConfirmActivity.this.context,"网络连接失败，请检查一下网络设置");
				}
				return available;
			}
		},this.context);
	}
}
