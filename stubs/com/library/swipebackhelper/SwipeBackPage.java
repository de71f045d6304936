/*
 * Stand-in for the outside swipe-back library (com.library.swipebackhelper): while enabled, a drag
 * that starts at the left edge moves the activity's content along and, released past half the
 * width, finishes the activity; released before that (or cancelled), the content springs back.
 */
package com.library.swipebackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    final Activity activity;
    private boolean enable = true;
    private float edgePercent = 0.1f;
    private boolean relate;
    private boolean disallowIntercept;
    private View content;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * The share of the width, from the left, where a drag may start.
     */
    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    /**
     * Whether the page below (the activity created before) slides in along with the drag.
     */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        relate = enable;
        return this;
    }

    /**
     * When true, the page never takes a gesture from a child view that handles it; it only
     * drags on touches that no child takes.
     */
    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
        return this;
    }

    void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(activity);
        layout.addView(content);
        decor.addView(layout);
    }

    private void moveBy(float offset, int width) {
        content.setTranslationX(offset);
        SwipeBackPage below = relate ? SwipeBackHelper.pageBelow(this) : null;
        if (below != null && below.content != null) {
            below.content.setTranslationX(offset == 0 ? 0 : (offset - width) / 3);
        }
    }

    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private boolean fromEdge;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return enable && !disallowIntercept && track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return enable && (track(ev) || fromEdge);
        }

        /**
         * Follows one gesture; true once it is a drag from the edge.
         */
        private boolean track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    fromEdge = downX <= getWidth() * edgePercent;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offset = ev.getX() - downX;
                    dragging = dragging || (fromEdge && offset > touchSlop);
                    if (dragging) {
                        moveBy(Math.max(0, offset), getWidth());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && content.getTranslationX() > getWidth() / 2f) {
                        moveBy(getWidth(), getWidth());
                        activity.finish();
                    } else {
                        moveBy(0, getWidth());
                    }
                    fromEdge = false;
                    dragging = false;
                    break;
                default:
                    break;
            }
            return dragging;
        }
    }
}
