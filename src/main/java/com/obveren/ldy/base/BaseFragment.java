/*
 * Base fragment that inflates its view once and reuses it, and holds back data loading until the
 * fragment is visible to the user and its activity is created. setUserVisibleHint and
 * onActivityCreated each set one flag, and lazyLoad calls loadData only when both are true.
 */
package com.obveren.ldy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View rootView = null;//缓存
    public Context context = null;
    private boolean activityCreated;
    private boolean userVisible;
    private boolean lazyLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Filled only when still null, so a context assigned earlier is kept.
        if (context == null) {
            context = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call; later view re-creations return this same cached view.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Each true hint asks for a load, but a hint that arrives before onActivityCreated loads
        // nothing, because onActivityCreated does not try again.
        if (userVisible) {
            lazyLoad();
        }
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //rootView被缓存复用，销毁视图时将其从父布局中移除
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    /**
     * 懒加载，仅当用户可见且Activity创建完成后才会执行
     */
    protected void lazyLoad() {
        loadIfVisible(/* force= */ false);
    }

    protected void loadIfVisible(boolean force) {
        // Both flags must be true, and each call that passes calls loadData again.
        if (userVisible && activityCreated) {
            lazyLoaded = true;
            loadData();
        }
    }

    protected void loadData() {
    }
}
