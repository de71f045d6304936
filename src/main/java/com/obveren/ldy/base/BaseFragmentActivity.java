/*
 * Same lifecycle scaffold as the plain-activity base, for FragmentActivity hosts. onCreate
 * registers with AppManager, runs initExtras, initView, initListener and loadData in that order,
 * then enables swipe-back; onDestroy cancels the shared toast, unregisters and releases
 * swipe-back.
 */
package com.obveren.ldy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obveren.ldy.util.AppManager;
import com.obveren.ldy.util.ToastUtils;
import com.library.swipebackhelper.SwipeBackHelper;

public abstract class BaseFragmentActivity  extends FragmentActivity{
    protected abstract void initExtras(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void loadData();

    protected AppManager helper;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = AppManager.getInstance();
        helper.addActivity(BaseFragmentActivity.this);
        this.context = this;
        initExtras(savedInstanceState);
        initView();
        initListener();
        loadData();

        // 右滑返回配置
        SwipeBackHelper.onCreate(this);
        // Swipe-back is enabled for this page with an edge percent of 0.5, and relate mode is
        // turned off.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdgePercent(0.5f)
                .setSwipeRelateEnable(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // SwipeBackHelper needs its onCreate, onPostCreate and onDestroy calls matched to this
        // activity's own lifecycle.
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancelToast();
        helper.removeActivity(BaseFragmentActivity.this);
        SwipeBackHelper.onDestroy(this);
    }

}
