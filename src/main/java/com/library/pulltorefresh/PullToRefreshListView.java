/*
 * Adds a load-more footer to the pull-to-refresh list. The constructor copies the layout's divider
 * attributes to the inner ListView, adds a non-selectable footer row with a progress view and a
 * text, and watches scrolling. Reaching the last row calls loadMore, which asks the listener only
 * when loading more is enabled and the footer is in its normal state. The caller moves the footer
 * through its states with the show methods.
 */
package com.library.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A pull-to-refresh {@link ListView} whose footer row asks for more rows when the list is scrolled
 * to its end, and shows the state of that loading.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    /**
     * Footer states; only the normal state lets reaching the end ask for more rows.
     */
    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_EMPTY = 2;
    private static final int FOOTER_NO_MORE = 3;
    private static final int FOOTER_ERROR = 4;

    private final View footerProgress;
    private final TextView footerText;
    private int footerState = FOOTER_NORMAL;
    /**
     * False until enableLoadMore is called; no method turns it back off.
     */
    private boolean loadMoreEnabled;
    private OnLoadMoreListener onLoadMoreListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept as a local so the scroll listener below can use it.
        ListView listView = getRefreshableView();
        // The layout's divider and its height belong to the inner list.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.divider, android.R.attr.dividerHeight});
        // Checked first so that a layout without the attribute keeps the ListView's default.
        if (a.hasValue(0)) {
            listView.setDivider(a.getDrawable(0));
        }
        if (a.hasValue(1)) {
            listView.setDividerHeight(a.getDimensionPixelSize(1, 0));
        }
        // A TypedArray has to be recycled after reading.
        a.recycle();
        // Passing the list as parent without attaching gives the footer list-row layout params.
        View footer = LayoutInflater.from(context).inflate(LayoutResources.refresh_footer, listView, false);
        footerProgress = footer.findViewById(IdResources.progress);
        footerText = (TextView) footer.findViewById(IdResources.text);
        // Added before any adapter is set, and not selectable, so taps on it do nothing.
        listView.addFooterView(footer, null, false);
        // Runs only after both footer fields are set, as setFooter uses them.
        showFooterNormal();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A list that holds only its header and footer, as while a reload clears the rows,
                // has no end to reach.
                if (totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Shows {@code emptyView} in the list's place while its adapter holds no rows. */
    public void setEmptyView(View emptyView) {
        // A view that already has a parent is not added again, so calling this twice with the same
        // view adds it once.
        if (emptyView.getParent() == null) {
            addToContainer(emptyView);
        }
        // ListView then hides itself while the adapter is empty, which also lets the empty view be
        // pulled to refresh.
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** Lets reaching the last row ask the load-more listener for more rows. */
    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void showFooterNormal() {
        setFooter(FOOTER_NORMAL, StringResources.pull_to_refresh_from_bottom_pull_label);
    }

    public void showFooterLoading() {
        setFooter(FOOTER_LOADING, StringResources.pull_to_refresh_from_bottom_refreshing_label);
    }

    public void showFooterEmpty() {
        setFooter(FOOTER_EMPTY, StringResources.pull_to_refresh_no_data_label);
    }

    public void showFooterNoMore() {
        setFooter(FOOTER_NO_MORE, StringResources.pull_to_refresh_no_more_data_label);
    }

    public void showFooterError() {
        setFooter(FOOTER_ERROR, StringResources.pull_to_refresh_net_error_label);
    }

    /** Asks for more rows when loading more is enabled and the footer is idle. */
    private void loadMore() {
        // loadMore doesn't change the state itself, so the listener is called on every scroll
        // callback at the end until the caller moves the footer off normal, e.g. with
        // showFooterLoading.
        if (loadMoreEnabled && footerState == FOOTER_NORMAL && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private void setFooter(int state, int textId) {
        footerState = state;
        // The progress view shows only while loading; every other state shows the text alone.
        footerProgress.setVisibility(state == FOOTER_LOADING ? VISIBLE : GONE);
        footerText.setText(textId);
    }
}
