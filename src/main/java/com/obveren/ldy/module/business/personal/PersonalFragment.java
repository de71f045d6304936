/*
 * Personal centre screen with three click targets: open the profile screen, empty the external
 * cache, and log out. The cache size label is set when the view is created and again right after
 * clearing, so it shows the new size without a reload. logout sends the stored token. On success
 * it blanks the token, posts EventClose(1000) so open screens close, and routes to login.
 */
package com.obveren.ldy.module.business.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.ldy.R;
import com.obveren.ldy.base.BaseFragment;
import com.obveren.ldy.config.ApiUrls;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.http.HttpClient;
import com.obveren.ldy.util.CacheUtils;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.SharedPrefUtils;
import com.obveren.ldy.util.ToastUtils;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心：我的资料、清除缓存、退出登录
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private TextView cacheSizeText;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        cacheSizeText = (TextView) view.findViewById(R.id.tv_cache_size);
        // The size is read once here; it only changes again through the clear-cache branch below.
        cacheSizeText.setText(CacheUtils.getTotalCacheSize(context));
        view.findViewById(R.id.layout_my_profile).setOnClickListener(this);
        view.findViewById(R.id.layout_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_my_profile:
                Router.build("activity://my_profile").start();
                break;
            case R.id.layout_clear_cache:
                // Clearing finishes before the size is reread on the next line, so the label shows
                // the state after clearing.
                CacheUtils.clearCache(context, context.getExternalCacheDir());
                cacheSizeText.setText(CacheUtils.getTotalCacheSize(context));
                ToastUtils.showToast(context, "缓存已清除");
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void logout() {
        Map<String, String> params = new HashMap<>();
        // An empty string is sent when no token is stored, because getString falls back to the
        // default given.
        params.put("token", SharedPrefUtils.getInstance().getString("login_token", ""));
        HttpClient.send(ApiUrls.logoutUrl, params, new HttpCallback<String>() {
            @Override
            public boolean check(Request request, Context context) {
                // Unlike login, no loading dialog is shown, so check only guards connectivity and
                // shows a toast when offline.
                boolean isConnected = NetworkUtils.isNetworkAvailable(PersonalFragment.this.context);
                if (!isConnected) {
                    ToastUtils.showToast(PersonalFragment.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                ToastUtils.showToast(PersonalFragment.this.context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onSuccess(String response) {
                // The token is blanked rather than removed, so later reads with an empty default
                // see no difference.
                SharedPrefUtils.getInstance().putString("login_token", "");
                // Posted before the login screen starts, so screens that react to 1000 are told
                // before the new one opens.
                EventBus.getDefault().post(new EventClose(1000));
                Router.build("activity://login").start();
            }
        }, context);
    }
}
