/*
 * Shows a pull-to-refresh list of transport tasks, fetched ten at a time from
 * ApiUrls.uncompletedListUrl with the stored login token. loadFirstPage requests from the start
 * (lastFlag "0") and replaces the adapter's rows, while loadNextPage sends the lastFlag cursor
 * from the previous reply and appends to orderList. Both share pageIndex, noMoreData and lastFlag,
 * so resetPaging runs before every fresh first-page load. Rows are drawn by task type (2 to 5) and
 * status (1 to 3); status 1 rows offer a button that posts status 2, and the status icon opens a
 * detail route chosen by the same pair. MainActivity gets this fragment's handler on attach and
 * can force a reload with message 1.
 */
package com.obveren.ldy.module.business.mymission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseFragment;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.ui.LoadingDialog;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.order.t.OrderItem;
import com.obveren.ldy.module.main.MainActivity;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.library.pulltorefresh.OnLoadMoreListener;
import com.library.pulltorefresh.OnRefreshListener;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the list, its paging state and the requests behind it; it must be attached to
 * a MainActivity, because onAttach casts the host to that class.
 */
public class MyMissionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Switches between loading, error and content states. It is made clickable only while showing
     * an error, so a tap anywhere on it retries the first page.
     */
    LoadingLayout loadingLayout;

    PullToRefreshListView listView;

    TextView emptyText;

    ImageView emptyImage;

    private View emptyView;

    private Button refreshButton;

    /**
     * Rows currently shown. loadFirstPage replaces this with the list parsed from the reply, and
     * loadNextPage appends each later page to that same list object before handing it back to the
     * adapter.
     */
    List<OrderItem.DataEntity.ListEntity> orderList;
    CommonAdapter<OrderItem.DataEntity.ListEntity> adapter;
    /**
     * Progress dialog for the status update; it is created in that request's check step and
     * dismissed when the request succeeds or fails.
     */
    AlertDialog loadingDialog;

    /**
     * Paging cursor taken from the last successful reply's last_flag and sent as lastFlag by
     * loadNextPage; loadFirstPage always sends "0" instead.
     */
    String lastFlag;

    /**
     * Set once a page comes back with fewer than ten rows; while it is true, loadNextPage returns
     * without sending a request.
     */
    boolean noMoreData;

    /** 持有MainActivity的引用 **/
    private MainActivity mainActivity;


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        mainActivity = (MainActivity) activity;
        // handler is a field initializer, so it already exists when onAttach runs and the host
        // receives a non-null reference.
        mainActivity.setMissionHandler(handler);
    }
    @Override
    public View createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mymission, container, false);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyText = (TextView) view.findViewById(R.id.tv_empty_text1);
        refreshButton = (Button) view.findViewById(R.id.btn_error_refresh);
        // Retry from the error layout: it shows the loading state, then clears paging so the
        // request starts from the first page.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                resetPaging();
                loadFirstPage();
            }
        });
        // The same retry, bound to the whole loading layout; it only reacts while
        // setClickable(true) is in effect, which the error paths set.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                resetPaging();
                loadFirstPage();
            }
        });
        // The adapter is bound before the first request so that onSuccess has an adapter to fill;
        // the loading state is shown and the pull and load-more listeners are attached before the
        // request goes out.
        initAdapter();
        loadingLayout.showLoading();
        setListener();
        loadFirstPage();

        // Separate view shown by the list when the adapter has no rows. It is inflated without a
        // parent, so the list's setEmptyView is what places it.
        emptyView = inflater.inflate(R.layout.layout_empty_view, null);
        Button emptyRefreshButton = (Button) emptyView.findViewById(R.id.btn_empty_refresh);
        emptyRefreshButton.setText("点击刷新");
        // Tapping the empty view or its button reloads from page one, in the same way as the error
        // retry.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPaging();
                loadFirstPage();
                loadingLayout.showLoading();
            }
        });
        emptyRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPaging();
                loadFirstPage();
                loadingLayout.showLoading();
            }
        });

        TextView mEmptyTextView = (TextView) emptyView.findViewById(R.id.tv_empty_text);
        mEmptyTextView.setText("您当前没有任何运输任务");
        // From here on, an empty first page shows this view instead of a blank list.
        listView.setEmptyView(emptyView);
        // 配置宿主Activity的侧滑返回
        com.library.swipebackhelper.SwipeBackHelper.getCurrentPage(getActivity()).setDisallowInterceptTouchEvent(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Must run before loadFirstPage on every fresh load. Without it, a leftover pageIndex above 1
     * would send a full first page into the branch that only marks the end of the list, and a
     * leftover noMoreData would block every later load-more.
     */
    final void resetPaging(){
        noMoreData = false;
        pageIndex=1;
    }

    /**
     * Builds the row adapter. orderList is passed in as it stands at this point; rows are filled
     * later by setData and updateData in the load callbacks.
     */
    private void initAdapter() {
        resetPaging();
        listView.enableLoadMore();
        // Rows are recycled by the adapter, so convert sets visibility, text, colors and listeners
        // on each call rather than relying on what a reused row already shows.
        adapter = new CommonAdapter<OrderItem.DataEntity.ListEntity>(context, R.layout.list_item, orderList) {

            @Override
            protected void convert(ViewHolder h, final OrderItem.DataEntity.ListEntity entity) {
                h.setText(R.id.tv_order_number, entity.getTCode());
                h.setText(R.id.tv_amount, "" + entity.getFee());
                // The action button is hidden first and shown again only by the status 1 branches,
                // so a reused row never keeps a button that belongs to another task.
                h.setVisible(R.id.btn_order_operation, false);

                // 提货
                if (2 == entity.getType()){
                    h.setVisible(R.id.ll_send_date, false);
                    h.setVisible(R.id.ll_receive_date, true);
                    h.setText(R.id.tv_order_tip, "提货");

                    h.setText(R.id.tv_receive_date, entity.getReceiveTime());

                    // Status 1 is the only state with an action: its button sends the confirming
                    // update for this row's task id and type.
                    if (1 == entity.getStatus()) {
                        h.setVisible(R.id.btn_order_operation, true);
                        h.setText(R.id.tv_order_status, "等待确认");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#F78848"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#F78848"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i1_normal);
                        // The listener captures this row's entity, which is why the parameter is
                        // final; it is rebound on each convert, so a reused button always acts on
                        // the row it now shows.
                        h.setOnClickListener(R.id.btn_order_operation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateTransportStatus("" + entity.getTId(), "" + entity.getType());
                            }
                        });
                    } else if (2 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "等待出发");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#594B9B"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#594B9B"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i3_normal);

                        // For pickup rows in status 2 or 3, ll_send_date is given a 30-pixel
                        // bottom margin, although that block is hidden for this type.
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMargins(0,0,0,30);
                        h.getView(R.id.ll_send_date).setLayoutParams(linearParams);
                    } else if (3 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "正在运输");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#50A539"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#50A539"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i2_normal);

                        LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams1.setMargins(0,0,0,30);
                        h.getView(R.id.ll_send_date).setLayoutParams(linearParams1);
                    }
                } else if (3 == entity.getType()){
                    // 配送
                    h.setText(R.id.tv_order_tip, "配送");
                    h.setVisible(R.id.ll_send_date, true);
                    h.setVisible(R.id.ll_receive_date, false);

                    h.setText(R.id.tv_send_date, entity.getSendTime());

                    if (1 == entity.getStatus()) {
                        h.setVisible(R.id.btn_order_operation, true);
                        h.setText(R.id.tv_order_status, "等待确认");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#F78848"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#F78848"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i1_normal);
                        h.setOnClickListener(R.id.btn_order_operation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateTransportStatus("" + entity.getTId(), "" + entity.getType());
                            }
                        });

                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMargins(0,0,0,30);
                        h.getView(R.id.ll_send_date).setLayoutParams(linearParams);

                    } else if (2 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "等待出发");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#594B9B"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#594B9B"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i3_normal);

                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMargins(0,0,0,30);
                        h.getView(R.id.ll_send_date).setLayoutParams(linearParams);

                    } else if (3 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "正在运输");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#50A539"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#50A539"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i2_normal);

                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMargins(0,0,0,30);
                        h.getView(R.id.ll_send_date).setLayoutParams(linearParams);
                    }
                } else if (4 == entity.getType()){
                    // 干线
                    h.setText(R.id.tv_order_tip, "干线");
                    h.setVisible(R.id.ll_send_date, true);
                    h.setVisible(R.id.ll_receive_date, true);

                    h.setText(R.id.tv_receive_date, entity.getReceiveTime());
                    h.setText(R.id.tv_send_date, entity.getSendTime());

                    // Trunk-line and direct rows show both dates, so the bottom margin on
                    // ll_send_date is set back to zero, clearing the 30-pixel margin a recycled
                    // pickup or delivery row may carry.
                    LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams2.setMargins(0,0,0,0);
                    h.getView(R.id.ll_send_date).setLayoutParams(linearParams2);

                    if (1 == entity.getStatus()) {
                        h.setVisible(R.id.btn_order_operation, true);
                        h.setText(R.id.tv_order_status, "等待确认");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#F78848"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#F78848"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i1_normal);
                        h.setOnClickListener(R.id.btn_order_operation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateTransportStatus("" + entity.getTId(), "" + entity.getType());
                            }
                        });
                    } else if (2 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "等待出发");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#594B9B"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#594B9B"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i3_normal);
                    } else if (3 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "正在运输");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#50A539"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#50A539"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i2_normal);
                    }
                } else if (5 == entity.getType()){
                    // 直发
                    h.setText(R.id.tv_order_tip, "直发");
                    h.setVisible(R.id.ll_send_date, true);
                    h.setVisible(R.id.ll_receive_date, true);

                    h.setText(R.id.tv_receive_date, entity.getReceiveTime());
                    h.setText(R.id.tv_send_date, entity.getSendTime());

                    LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams2.setMargins(0,0,0,0);
                    h.getView(R.id.ll_send_date).setLayoutParams(linearParams2);

                    if (1 == entity.getStatus()) {
                        h.setVisible(R.id.btn_order_operation, true);
                        h.setText(R.id.tv_order_status, "等待确认");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#F78848"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#F78848"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i1_normal);
                        h.setOnClickListener(R.id.btn_order_operation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateTransportStatus("" + entity.getTId(), "" + entity.getType());
                            }
                        });
                    } else if (2 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "等待出发");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#594B9B"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#594B9B"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i3_normal);
                    } else if (3 == entity.getStatus()) {
                        h.setText(R.id.tv_order_status, "正在运输");
                        h.setTextColor(R.id.tv_order_status, Color.parseColor("#50A539"));
                        h.setTextColor(R.id.tv_order_count, Color.parseColor("#50A539"));
                        h.setImageResource(R.id.iv_order_status, R.drawable.i2_normal);
                    }
                }

                // Fields shared by all types are set after the branches. The count's color has
                // already been chosen by the status branch above.
                h.setText(R.id.tv_order_count, "" + entity.getOrderNum());
                // Weight and volume are joined into one label, weight in kilograms and volume in
                // cubic metres, for example 12.5 and 0.8 give "12.5公斤 0.8方".
                h.setText(R.id.tv_volume_weight, entity.getWeight() + "公斤 " + entity.getVolume() + "方");
                // Only the status icon opens the detail screen; the rest of the row sets no click
                // handler here.
                h.setOnClickListener(R.id.iv_order_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToOrder(entity);

                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Opens the detail screen for a task through the router, chosen by type and status. Every
     * route receives order_id and type as strings, and a type or status outside the handled values
     * opens nothing.
     */
    private void jumpToOrder(OrderItem.DataEntity.ListEntity entity) {
        if (2 == entity.getType()){

            if (1 == entity.getStatus()) {
                // Pickup (type 2) and delivery (type 3) share the same three routes, and only the
                // type extra tells them apart.
                RouteRequest r = Router.build("activity://t_order_wait_confirm");
                r.putExtra("order_id", ""+entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (2 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_wait_to_start");
                r.putExtra("order_id", ""+entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (3 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_on_transport");
                r.putExtra("order_id", ""+entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            }
        } else if (3 == entity.getType()){
            if (1 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_wait_confirm");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (2 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_wait_to_start");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (3 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_on_transport");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            }
        } else if (4 == entity.getType()){
            if (1 == entity.getStatus()) {
                // Trunk-line (type 4) and direct (type 5) tasks each have their own set of three
                // routes.
                RouteRequest r = Router.build("activity://t_order_wait_confirm_truck_line");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (2 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_wait_to_start_truck_line");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (3 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_on_transport_truck_line");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            }
        } else if (5 == entity.getType()){
            if (1 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_wait_confirm_zhi_fa");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (2 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_wait_to_start_zhi_fa");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            } else if (3 == entity.getStatus()) {
                RouteRequest r = Router.build("activity://t_order_on_transport_zhi_fa");
                r.putExtra("order_id", "" + entity.getTId());
                r.putExtra("type", "" + entity.getType());
                r.start();
            }
        }
    }

    /**
     * Starts at 1 and goes up by one after each full page of ten. For example, a first page of 10
     * rows moves it to 2; a next page of 4 rows then hits the pageIndex > 1 branch, marks the end
     * of the list and leaves it at 2.
     */
    int pageIndex = 1;

    /**
     * Requests the first page and replaces the shown rows. Callers reset paging first, so
     * pageIndex is 1 when the reply is handled.
     */
    final void loadFirstPage() {
        listView.showFooterLoading();
        Map<String, String> params = new HashMap<>();
        // "0" asks for the list from the start; the limit of 10 matches the size<10 end-of-list
        // checks in both load methods.
        params.put("lastFlag", "0");
        params.put("limit", "10");
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        // check decides whether to send at all: with no network it returns false after switching
        // to the error state and setting the no-network image and text.
        HttpClient.send(ApiUrls.uncompletedListUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context ctx) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);

                if (!isConnected) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");

                    emptyImage.setImageResource(R.drawable.no_network);
                    emptyText.setText("网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }

            @Override
            public void onFailure(com.squareup.okhttp.Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                listView.onRefreshComplete();
                loadingLayout.showError();
                loadingLayout.setClickable(true);

            }

            @Override
            public void onSuccess(String json) {
                // Each success ends the pull indicator, shows the content, and drops clickability
                // so taps on the layout no longer reload.
                Logger.json(json);
                listView.onRefreshComplete();
                listView.showFooterNormal();
                loadingLayout.showContent();
                loadingLayout.setClickable(false);

                Gson gson = new Gson();
                try {
                    OrderItem orderItem = gson.fromJson(json, OrderItem.class);
                    if (200 == orderItem.getStatus()) {
                        orderList = orderItem.getData().getList();

                        lastFlag = orderItem.getData().getLast_flag();

                        // The old rows are cleared before any branch runs, so a refresh never
                        // mixes old and new data.
                        adapter.clear();

                        if (pageIndex == 1 && adapter.getCount() == 0) {
                            adapter.clear();
                        }

                        // An empty first page shows the empty footer and, through the list's empty
                        // view, the empty message. noMoreData stays false in this case, so a
                        // load-more can still request with the returned lastFlag.
                        if (pageIndex == 1 && orderList.isEmpty()) {
                            listView.showFooterEmpty();
                            adapter.clear();
                        } else if (pageIndex == 1 && orderList.size()<10) {
                            listView.showFooterNormal();
                            noMoreData = true;
                            adapter.clear();
                            adapter.setData(orderList);
                            loadingLayout.showContent();
                        } else if (pageIndex > 1 && (orderList.isEmpty() || orderList.size() < 10)) {
                            listView.showFooterNoMore();
                            noMoreData = true;
                        } else {
                            // A full first page of ten is shown and pageIndex moves to 2, so
                            // load-more stays enabled.
                            adapter.clear();
                            adapter.setData(orderList);
                            pageIndex++;
                        }
                    } else if (400 == orderItem.getStatus()) {
                        ToastUtils.showToast(context, orderItem.getMsg());
                        listView.onRefreshComplete();
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    } else if (401 == orderItem.getStatus()){
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        RouteRequest r=Router.build("activity://login");
                        r.start();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                    listView.onRefreshComplete();
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);

                }
            }

        }, context);
    }


    /**
     * Appends the next page after the current rows. It returns at once once noMoreData is set, so
     * repeated load-more triggers after the last page send no requests.
     */
    final void loadNextPage() {
        if (noMoreData) {
            return;
        }

        listView.showFooterLoading();
        Map<String, String> params = new HashMap<>();
        // Sends the cursor from the previous successful reply; a failed request leaves lastFlag
        // unchanged, so the next load-more retries the same page.
        params.put("lastFlag", lastFlag);
        params.put("limit", "10");
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.uncompletedListUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context ctx) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);

                if (!isConnected) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");

                    emptyImage.setImageResource(R.drawable.no_network);
                    emptyText.setText("网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }

            @Override
            public void onFailure(com.squareup.okhttp.Request request, Exception e) {
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                listView.onRefreshComplete();
                loadingLayout.showError();
                loadingLayout.setClickable(true);

            }

            @Override
            public void onSuccess(String json) {
                // Unlike loadFirstPage, the footer is not reset here; the branches below choose
                // between the no-more footer and the normal one.
                listView.onRefreshComplete();
                loadingLayout.showContent();
                loadingLayout.setClickable(false);

                Gson gson = new Gson();
                try {
                    OrderItem orderItem = gson.fromJson(json, OrderItem.class);
                    if (200 == orderItem.getStatus()) {

                        // The cursor is updated before the rows are appended, so the next call
                        // continues after this page.
                        lastFlag = orderItem.getData().getLast_flag();

                        // The cast requires the parsed list to be an ArrayList; any other List
                        // type would throw here, and the catch below would report a busy-system
                        // error.
                        ArrayList<OrderItem.DataEntity.ListEntity> list =
                                (ArrayList<OrderItem.DataEntity.ListEntity>) orderItem.getData().getList();
                        // A short page (under ten rows) after the first is still appended, but it
                        // also shows the no-more footer and stops further loads.
                        if (pageIndex > 1 && (list.isEmpty() || list.size() < 10)) {
                            listView.showFooterNoMore();
                            noMoreData = true;

                            // Appends to the list that loadFirstPage stored and then hands it back
                            // to the adapter, so earlier rows stay in place.
                            orderList.addAll(list);
                            adapter.updateData(orderList);
                        } else {
                            listView.showFooterNormal();
                            orderList.addAll(list);
                            adapter.updateData(orderList);

                            pageIndex++;
                        }
                    } else if (400 == orderItem.getStatus()) {
                        ToastUtils.showToast(context, orderItem.getMsg());
                        listView.onRefreshComplete();
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    } else if (401 == orderItem.getStatus()){
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        RouteRequest r=Router.build("activity://login");
                        r.start();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                    listView.onRefreshComplete();
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);

                }
            }

        }, context);
    }

    /**
     * Pull-down reloads from page one after clearing paging, and scrolling to the end asks for the
     * next page.
     */
    private void setListener() {
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPaging();
                loadFirstPage();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Asks the server to move one task to status 2. On success it does not reload the list itself;
     * it posts EventRefresh(3001) on the default EventBus for a subscriber to act on.
     */
    private void updateTransportStatus(String transportId, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("transportid", transportId);
        // The target status is fixed at 2 whatever the row's current status, though only status 1
        // rows show the button that calls this method.
        params.put("status", "" + 2);
        params.put("type", type);
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));

        HttpClient.send(ApiUrls.operateTransportUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context ctx) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);

                if (isConnected) {
                    // The dialog is created only when the request will be sent, which is why both
                    // callbacks check it for null before dismissing it.
                    loadingDialog = new LoadingDialog(context, "操作中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // The dialog is dismissed before the toast on failure as well as on success.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    // The reply is read as raw JSON instead of OrderItem. getInt and getString
                    // throw when status or msg is missing, so a reply without msg lands in the
                    // catch and sends no refresh event, even with status 200.
                    JSONObject obj = new JSONObject(json);
                    int status = obj.getInt("status");
                    String msg = obj.getString("msg");

                    if (200 == status) {
                        // 3001 is the refresh code posted for this update; what it reloads depends
                        // on whoever subscribes to EventRefresh.
                        EventBus.getDefault().post(new EventRefresh(3001));
                    } else if (400 == status) {
                        ToastUtils.showToast(context, msg);
                    } else if (401 == status){
                        // Same 401 steps as the list requests: a toast, EventClose(1000), the
                        // login route, then EventLoginInvalid(true).
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        RouteRequest r=Router.build("activity://login");
                        r.start();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "服务器繁忙，请稍后再试");
                }
            }

        }, context);

    }

    @Override
    protected void loadData() {
        super.loadData();
        loadingLayout.showLoading();
        resetPaging();
        loadFirstPage();
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the fragment. MainActivity receives it in onAttach.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 runs a full reload: loading state, reset paging, then the first page.
                // Every other message is ignored.
                case 1:
                    loadingLayout.showLoading();
                    resetPaging();
                    loadFirstPage();

                    break;
                default:
                    break;
            }
        }


    };

}
