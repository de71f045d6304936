/*
 * Receives the pull-down refresh gesture along with the view that was pulled.
 */
package com.library.pulltorefresh;

import android.view.View;

/** Called when the user pulls a {@link PullToRefreshBase} down to refresh it. */
public interface OnRefreshListener<T extends View> {

    void onRefresh(PullToRefreshBase<T> refreshView);
}
