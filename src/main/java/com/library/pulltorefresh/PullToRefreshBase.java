/*
 * Lets a scrolling view be pulled down to refresh. The constructor asks the subclass for the view,
 * puts it in a frame that can also hold an empty view, and gives the frame to SwipeRefreshLayout.
 * Two callbacks join them: one tells SwipeRefreshLayout whether the view can still scroll up, the
 * other forwards a finished pull to this class's listener. The listener ends the refresh with
 * onRefreshComplete.
 */
package com.library.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a scrolling view so that pulling it down from its top refreshes it. The pull itself is
 * handled by {@link SwipeRefreshLayout}.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {
    private final T refreshableView;
    /** Holds the refreshable view and, once set, the view shown in its place while it is empty. */
    private final FrameLayout container;
    /**
     * Fully qualified because SwipeRefreshLayout has its own OnRefreshListener with another
     * signature.
     */
    private com.library.pulltorefresh.OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from the constructor before subclass fields are set, so an override must not rely
        // on its own class's fields.
        refreshableView = createRefreshableView(context);
        container = new FrameLayout(context);
        container.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame is the single child that SwipeRefreshLayout moves during a pull.
        addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // A hidden view, as when an empty view takes its place, counts as at its top, so
                // the empty view can still be pulled; otherwise a pull starts only when the view
                // can't scroll further up.
                return refreshableView.getVisibility() == VISIBLE
                        && refreshableView.canScrollVertically(-1);
            }
        });
        // Called on super because this class's own setOnRefreshListener takes the other listener
        // type.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with no listener set still shows the spinner until onRefreshComplete is
                // called.
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(com.library.pulltorefresh.OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends the refresh that a pull started. */
    public void onRefreshComplete() {
        // Hides the spinner; without this call it keeps spinning after the work is done.
        setRefreshing(false);
    }

    /** Adds a view beside the refreshable view, filling the same space. */
    protected void addToContainer(View view) {
        // Children stack in a FrameLayout, so the added view covers the same area as the
        // refreshable view.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
