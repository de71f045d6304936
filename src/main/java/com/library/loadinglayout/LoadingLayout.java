/*
 * Switches a screen between loading, error and content states. The constructor adds a centered
 * view drawn by an animated indicator, onFinishInflate moves it after the inflated children, and
 * each show method makes exactly one child visible, starting or stopping the indicator to match.
 */
package com.library.loadinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.library.loadinglayout.animation.ScaleFadeIndicator;

/**
 * A frame over a screen's content that shows one state at a time: its own loading indicator, its
 * second child (the screen's error view) or its first child (the content).
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Example: at density 2.0 the indicator view is 96 by 96 pixels.
     */
    private static final int INDICATOR_SIZE_DP = 48;

    private final ScaleFadeIndicator indicator = new ScaleFadeIndicator();
    private final View loadingView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (INDICATOR_SIZE_DP * getResources().getDisplayMetrics().density);
        loadingView = new View(context);
        loadingView.setBackground(indicator);
        loadingView.setVisibility(GONE);
        // Added at construction, before any inflated children.
        addView(loadingView, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** Keeps the screen's content and error view as the first and second child. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(loadingView);
    }

    public void showLoading() {
        // Shown first, then started, so the animation runs only on a visible view.
        show(loadingView);
        indicator.start();
    }

    public void showError() {
        // With fewer than two inflated children this is null, and show hides every child.
        show(getStateChild(1));
    }

    public void showContent() {
        show(getStateChild(0));
    }

    /** Shows only {@code shown}; stops the indicator unless the loading view is shown. */
    private void show(View shown) {
        // Every child other than the one shown is set GONE, so a state child never keeps its
        // place.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == shown ? VISIBLE : GONE);
        }
        if (shown != loadingView) {
            indicator.stop();
        }
    }

    /** The index-th child other than the loading view, or null. */
    private View getStateChild(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The loading view is skipped without using up an index; example: with [content,
            // error, loading], index 1 passes content, becoming 0, and returns error.
            if (child != loadingView && index-- == 0) {
                return child;
            }
        }
        return null;
    }
}
