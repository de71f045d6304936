package com.obveren.ldy.module.business.personal;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.ToastUtils;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.model.personal.Personal;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

class MyProfileActivity$3 extends HttpCallback<String> {
    final MyProfileActivity activity;

    MyProfileActivity$3(MyProfileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean check(final Request request, final Context context) {
        // Without a connection, the error state is shown at once and false is returned.
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtils.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            activity.loadingLayout.showError();
            return false;
        }
        return true;
    }

    @Override
    public void onFailure(final Request request, final Exception e) {
        ToastUtils.showToast(activity.context, "系统繁忙，请稍后再试");
        activity.loadingLayout.showError();
        activity.loadingLayout.setClickable(true);
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final Personal profileResponse = new Gson().fromJson(response, Personal.class);
            // Status 200 shows the content, 400 shows the error state with the server's message,
            // and 401 sends the user to login. Any other status leaves the view unchanged.
            if (200 == profileResponse.getStatus()) {
                // Once content is shown, the layout stops taking taps so tapping it no longer
                // re-requests. The failure branches make it clickable again.
                activity.loadingLayout.setClickable(false);
                activity.loadingLayout.showContent();
                activity.bindProfile(profileResponse);
                Logger.json(response);
            } else if (400 == profileResponse.getStatus()) {
                activity.loadingLayout.setClickable(true);
                activity.loadingLayout.showError();
                ToastUtils.showToast(activity.getApplicationContext(), profileResponse.getMsg());
            } else if (401 == profileResponse.getStatus()) {
                ToastUtils.showToast(activity.context, "登录失效，请重新登录");
                // The close event goes out before login opens, and the login-invalid event is
                // posted only after this screen finishes.
                EventBus.getDefault().post(new EventClose(1000));
                ((RouteRequest) Router.build("activity://login")).start();
                activity.finish();
                EventBus.getDefault().post(new EventLoginInvalid(true));
            }
        } catch (Exception exception) {
            // Invalid JSON, an empty body (which Gson turns into null) or a failure while binding
            // all end up here in the error state.
            ToastUtils.showToast(activity.context, "数据异常，请稍后重试");
            activity.loadingLayout.setClickable(true);
            activity.loadingLayout.showError();
        }
    }
}
