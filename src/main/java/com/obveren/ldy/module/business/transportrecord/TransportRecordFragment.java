/*
 * Shows the user's transport records as a paged pull-to-refresh list, fed by the completed-list
 * endpoint. createView wires the retry button, the error layout, the empty view and the pull
 * gesture to resetPaging followed by loadFirstPage, and the handler that MainActivity receives
 * does the same. Reaching the list end calls loadNextPage. The two loaders share records,
 * lastFlag, pageIndex and noMoreData: the first page sends lastFlag "0" and replaces the rows,
 * while later pages send the previous reply's last_flag and append. Tapping a row may open a
 * completed-order page, chosen by the record's type and status.
 */
package com.obveren.ldy.module.business.transportrecord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseFragment;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.model.transportrecord.TransportRecord;
import com.obveren.ldy.module.main.MainActivity;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.loadinglayout.LoadingLayout;
import com.library.pulltorefresh.OnLoadMoreListener;
import com.library.pulltorefresh.OnRefreshListener;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.library.swipebackhelper.SwipeBackHelper;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运输记录
 */
@SuppressWarnings({"unchecked", "JavaDoc"})
public class TransportRecordFragment extends BaseFragment {

    private View emptyView;
    private MainActivity mainActivity;
    // Rows behind the adapter. Each successful first-page reply replaces this list, and
    // loadNextPage appends to it. Appending therefore needs a first page to have succeeded before
    // it.
    List<TransportRecord.DataEntity.ListEntity> records;
    CommonAdapter<TransportRecord.DataEntity.ListEntity> adapter;
    LoadingLayout loadingLayout;
    PullToRefreshListView refreshListView;
    // Set once a reply holds fewer than 20 rows. While it is true, loadNextPage sends nothing;
    // resetPaging clears it.
    boolean noMoreData;
    ImageView errorImage;
    TextView errorText;
    private Button refreshButton;
    // Paging cursor from the latest successful reply's last_flag. loadNextPage sends it back as
    // lastFlag.
    String lastFlag;
    // Handed to MainActivity in onAttach, so the activity can post what == 1 to force a full
    // reload with the loading animation shown.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingLayout.showLoading();
                    resetPaging();
                    loadFirstPage();
                    break;
            }
        }
    };
    // Starts at 1 and rises only after a page arrives with the full 20 rows. The "> 1" checks
    // below use it to tell appended pages from the first one.
    int pageIndex = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw when the
        // fragment is attached.
        mainActivity = (MainActivity) activity;
        mainActivity.setRecordHandler(handler);
    }

    @SuppressWarnings("AlibabaUndefineMagicConstant")
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transport_record, container, false);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        errorImage = (ImageView) view.findViewById(R.id.image);
        errorText = (TextView) view.findViewById(R.id.txt_status);
        refreshButton = (Button) view.findViewById(R.id.btn_status);
        // Retry button on the error screen; every refresh trigger resets paging before reloading,
        // so a retry starts again at lastFlag "0".
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.showLoading();
                resetPaging();
                loadFirstPage();
            }
        });
        // Tapping the loading layout only has an effect while it is clickable, which the callbacks
        // set to true on errors and false after a successful first page.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.showLoading();
                resetPaging();
                loadFirstPage();
            }
        });

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                resetPaging();
                loadFirstPage();
            }
        });

        refreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        //显示加载动画
        loadingLayout.showLoading();
        // The adapter must exist before loadFirstPage, because its success callback calls
        // adapter.getCount, clear and setData.
        initAdapter();
        loadFirstPage();
        // Inflated with no parent and handed to the list via setEmptyView, so it is shown while
        // the adapter has no rows.
        emptyView = inflater.inflate(R.layout.view_bidding_empty, null);
        Button btnEmpty = (Button) emptyView.findViewById(R.id.btn_empty);
        btnEmpty.setText("点击刷新");
        btnEmpty.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets and reloads first, then shows the loading animation; the callback later
                // replaces it with content or error.
                resetPaging();
                loadFirstPage();
                loadingLayout.showLoading();

            }
        });
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPaging();
                loadFirstPage();
                loadingLayout.showLoading();

            }
        });
        TextView txtEmpty = (TextView) emptyView.findViewById(R.id.txt_empty);
        txtEmpty.setText("您当前没有任何运输记录");
        refreshListView.setEmptyView(emptyView);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated against the list for layout parameters but not attached (false), then added as
        // a list header holding the column titles.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.view_transport_title, refreshListView, false);
        headView.setLayoutParams(lp);
        refreshListView.getRefreshableView().addHeaderView(headView);
        SwipeBackHelper.getCurrentPage(getActivity()).setSwipeBackEnable(true);
        return view;
    }

    private void initAdapter() {
        // Turns on the end-of-list trigger that calls loadNextPage through the OnLoadMoreListener
        // set in createView.
        refreshListView.enableLoadMore();
        // Built over the records field as it is now; replies later push rows in through setData
        // (first page) or updateData (appended pages).
        adapter = new CommonAdapter<TransportRecord.DataEntity.ListEntity>(context,
                R.layout.view_transport_item, records) {
            @Override
            protected void convert(ViewHolder holder, final TransportRecord.DataEntity.ListEntity entity) {
                //委托书号
                holder.setText(R.id.tv_client_order_number, entity.getTCode());
                //运输时间/接收时间
                holder.setText(R.id.tv_transport_date, entity.getReceiveTime());
                //单量
                holder.setText(R.id.tv_point_quantity, entity.getOrderNum() + "单");
                // Alternating row shading: positions 0, 2, 4 get #FAFAFA and 1, 3, 5 get #FFFFFF.
                if (holder.getPosition() % 2 == 0) { // 行间隔
                    holder.setBackgroundColor(R.id.layout_item_root, Color.parseColor("#FAFAFA"));
                } else {
                    holder.setBackgroundColor(R.id.layout_item_root, Color.parseColor("#FFFFFF"));
                }
                //item的点击事件
                holder.setOnClickListener(R.id.layout_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The record is captured as final, so each row opens its own record even
                        // after the view is reused for another position.
                        openOrderPage(entity);
                    }
                });
            }
        };
        refreshListView.setAdapter(adapter);
    }


    // Opens a page only for the listed type and status pairs and does nothing for any other pair.
    // Types 2 and 3 with status 4 share t_order_complete, type 4 with status 4 goes to
    // t_order_complete_truck_line, and type 5 with status 4 or 5 goes to t_order_complete_zhi_fa.
    // Every route passes order_id and type as strings built by appending "" to the numbers.
    private void openOrderPage(TransportRecord.DataEntity.ListEntity order) {
        if (2 == order.getType()) {
            if (4 == order.getStatus()) {
                RouteRequest routeRequest = Router.build("activity://t_order_complete");
                routeRequest.putExtra("order_id", order.getTId() + "");
                routeRequest.putExtra("type", order.getType() + "");
                routeRequest.start();
            }
        } else if (3 == order.getType()) {
            if (4 == order.getStatus()) {
                RouteRequest routeRequest = Router.build("activity://t_order_complete");
                routeRequest.putExtra("order_id", order.getTId() + "");
                routeRequest.putExtra("type", order.getType() + "");
                routeRequest.start();
            }
        } else if (4 == order.getType()) {
            if (4 == order.getStatus()) {
                RouteRequest routeRequest = Router.build("activity://t_order_complete_truck_line");
                routeRequest.putExtra("order_id", order.getTId() + "");
                routeRequest.putExtra("type", order.getType() + "");

                routeRequest.start();
            }
        } else if (5 == order.getType()) {
            if (4 == order.getStatus()) {
                RouteRequest routeRequest = Router.build("activity://t_order_complete_zhi_fa");
                routeRequest.putExtra("order_id", order.getTId() + "");
                routeRequest.putExtra("type", order.getType() + "");

                routeRequest.start();
            } else if (5 == order.getStatus()) {
                RouteRequest routeRequest = Router.build("activity://t_order_complete_zhi_fa");
                routeRequest.putExtra("order_id", order.getTId() + "");
                routeRequest.putExtra("type", order.getType() + "");

                routeRequest.start();
            }
        }
    }

    /**
     * 刷新时初始化分页参数noMoreData pageIndex的值
     */
    final void resetPaging() {

        // Must run before loadFirstPage on every refresh: otherwise a stale noMoreData would block
        // load-more and a pageIndex above 1 would send the first reply down the append branch.
        noMoreData = false;
        pageIndex = 1;
    }

    /**
     * 获取第一页数据
     */
    final void loadFirstPage() {
        // Shows the footer spinner before the request; onSuccess sets the footer to normal, empty
        // or no-more.
        refreshListView.showFooterLoading();
        final Map<String, String> map = new HashMap<>();
        // "0" asks for the start of the list; the page size of 20 here is the same threshold the
        // reply handlers use to decide there is no more data.
        map.put("lastFlag", "0");
        map.put("limit", "20");
        map.put("apiVersion", SharedPrefUtils.getInstance().getString("apiVersion", ""));
        map.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.completedListUrl, map, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context id) {
                boolean isConnect = NetworkUtils.isNetworkAvailable(context);
                if (!isConnect) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.inorder_placeholder_net);
                    errorText.setText("网络连接失败，请检查一下网络设置");
                }
                return isConnect;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // On a transport failure the pull gesture is ended and the error screen is shown
                // with its tap-to-retry enabled.
                ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                refreshListView.onRefreshComplete();
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public void onSuccess(String result) {
                // Ends any pull gesture and shows content before parsing, so even an unrecognised
                // status leaves the list screen visible.
                refreshListView.onRefreshComplete();
                refreshListView.showFooterNormal();
                loadingLayout.showContent();
                loadingLayout.setClickable(false);
                Gson gson = new Gson();
                TransportRecord transportRecord = null;
                try {
                    transportRecord = gson.fromJson(result, TransportRecord.class);
                    // Status 200 replaces records and lastFlag with this reply's data before the
                    // page is classified.
                    if (200 == transportRecord.getStatus()) {
                        records = transportRecord.getData().getList();
                        lastFlag = transportRecord.getData().getLast_flag();
                        if (pageIndex == 1 && adapter.getCount() == 0) {
                            adapter.clear();
                        }
                        // Empty first page: footer shows empty and the adapter is cleared, so the
                        // list's empty view appears; noMoreData stays false.
                        if (pageIndex == 1 && records.isEmpty()) {
                            refreshListView.showFooterEmpty();
                            adapter.clear();
                        } else if (pageIndex == 1 && records.size() < 20) {
                            refreshListView.showFooterNormal();
                            noMoreData = true;
                            adapter.clear();
                            adapter.setData(records);
                            loadingLayout.showContent();
                        } else if (pageIndex > 1 && (records.isEmpty() || records.size() < 20)) {
                            refreshListView.showFooterNoMore();
                            noMoreData = true;
                            loadingLayout.showContent();
                        } else {
                            // Full page, e.g. 20 rows: they replace the shown rows and pageIndex
                            // goes from 1 to 2, so the next short reply from loadNextPage ends
                            // paging.
                            adapter.clear();
                            adapter.setData(records);
                            pageIndex++;
                        }
                    } else if (400 == transportRecord.getStatus()) {
                        // Status 400 shows the server's message and the error screen.
                        ToastUtils.showToast(context, transportRecord.getMsg());
                        refreshListView.onRefreshComplete();
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    } else if (401 == transportRecord.getStatus()) {
                        // Status 401 posts EventClose(1000), opens the login route, and then posts
                        // EventLoginInvalid(true).
                        ToastUtils.showToast(context, "登录失效，请重新登录");
                        EventBus.getDefault().post(new EventClose(1000));
                        RouteRequest routeRequest = Router.build("activity://login");
                        routeRequest.start();
                        EventBus.getDefault().post(new EventLoginInvalid(true));

                    }
                } catch (Exception e) {
                    // If parsing succeeded but a later step threw, transportRecord is non-null and
                    // the server's message is shown; otherwise a generic busy message is shown.
                    e.printStackTrace();
                    ToastUtils.showToast(context, transportRecord != null ? transportRecord.getMsg() : "系统繁忙，请稍后再试");
                    refreshListView.onRefreshComplete();
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }

            }
        }, context);
    }

    /**
     * 获取下一页数据
     */
    final void loadNextPage() {
        // Skips the request entirely once a short page has been seen; a pull-to-refresh is the
        // only way to page again.
        if (!noMoreData) {
            refreshListView.showFooterLoading();
            final Map<String, String> map = new HashMap<>();
            // Echoes the cursor from the last reply. It relies on a prior first-page success
            // having set lastFlag.
            map.put("lastFlag", lastFlag);
            map.put("limit", "20");
            map.put("apiVersion", SharedPrefUtils.getInstance().getString("apiVersion", ""));
            map.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));

            HttpClient.send(ApiUrls.completedListUrl, map, new HttpCallback<String>() {
                @Override
                public boolean check(Request request, Context id) {
                    boolean isConnect = NetworkUtils.isNetworkAvailable(context);
                    if (!isConnect) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        ToastUtils.showToast(context, "网络连接失败，请检查一下网络设置");
                        errorImage.setImageResource(R.drawable.inorder_placeholder_net);
                        errorText.setText("网络连接失败，请检查一下网络设置");
                    }
                    return isConnect;
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                    refreshListView.onRefreshComplete();
                    // Unlike the first-page failure, this one also marks the footer as failed and
                    // moves the whole layout to the error screen.
                    refreshListView.showFooterError();
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }

                @Override
                public void onSuccess(String result) {
                    refreshListView.onRefreshComplete();
                    Gson gson = new Gson();
                    try {
                        TransportRecord transportRecord = gson.fromJson(result, TransportRecord.class);
                        if (200 == transportRecord.getStatus()) {
                            lastFlag = transportRecord.getData().getLast_flag();
                            // The cast relies on Gson building an ArrayList for the list field,
                            // which is its default for List.
                            ArrayList<TransportRecord.DataEntity.ListEntity> list = (ArrayList<TransportRecord.DataEntity.ListEntity>) transportRecord.getData().getList();

                            // With pageIndex 2, a reply of 7 rows is appended, the footer shows
                            // no-more and noMoreData blocks further requests. The early return
                            // skips the layout updates at the end.
                            if (pageIndex > 1 && (list.isEmpty() || list.size() < 20)) {
                                refreshListView.showFooterNoMore();
                                noMoreData = true;
                                records.addAll(list);
                                adapter.updateData(records);
                                return;
                            } else {
                                // A full page, or any reply while pageIndex is still 1 (for
                                // example after an empty first page, which leaves noMoreData
                                // false), is appended and pageIndex increases.
                                refreshListView.showFooterNormal();
                                records.addAll(list);
                                adapter.updateData(records);
                                pageIndex++;
                            }
                        } else if (400 == transportRecord.getStatus()) {
                            ToastUtils.showToast(context, transportRecord.getMsg());
                            refreshListView.onRefreshComplete();
                            refreshListView.showFooterError();
                            loadingLayout.showError();
                            loadingLayout.setClickable(true);
                            // As in onFailure, the error state stays for a retry.
                            return;
                        } else if (401 == transportRecord.getStatus()) {
                            ToastUtils.showToast(context, "登录失效，请重新登录");
                            EventBus.getDefault().post(new EventClose(1000));
                            RouteRequest routeRequest = Router.build("activity://login");
                            routeRequest.start();
                            EventBus.getDefault().post(new EventLoginInvalid(true));
                        }
                    } catch (Exception e) {
                        // A parse or processing error keeps the rows already shown but switches
                        // the footer and layout to their error states.
                        e.printStackTrace();
                        ToastUtils.showToast(context, "系统繁忙，请稍后再试");
                        refreshListView.showFooterError();
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }
                    // Reached only after a full 200 page or a 401; the branches that return above
                    // leave the layout as they set it.
                    loadingLayout.setClickable(false);
                    loadingLayout.showContent();
                }
            }, context);
        }
    }

}
