/*
 * Receives the request for more rows when a PullToRefreshListView is scrolled to its end.
 */
package com.library.pulltorefresh;

/** Called when a {@link PullToRefreshListView} reaches its last row and asks for more. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
