package com.obveren.ldy.module.business.order.trunkline;

import android.content.Context;

import com.google.gson.Gson;
import com.obveren.ldy.event.EventClose;
import com.obveren.ldy.event.EventLoginInvalid;
import com.obveren.ldy.http.HttpCallback;
import com.obveren.ldy.model.truckline.TruckLine;
import com.obveren.ldy.util.NetworkUtils;
import com.obveren.ldy.util.ToastUtils;
import com.library.router.Router;
import com.library.router.request.RouteRequest;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the transport detail response. The outcome depends on the status field in the JSON body.
 */
class TruckLineCompleteActivity$3 extends HttpCallback<String>
{
    final TruckLineCompleteActivity activity;

    TruckLineCompleteActivity$3(TruckLineCompleteActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Returning false means no request is sent. The error view is shown with only this toast.
     */
    public boolean check(Request request, Context context)
    {
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(activity.context);
        if (!hasNetwork)
        {
            ToastUtils.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            activity.loadingLayout.showError();
        }
        return hasNetwork;
    }

    public void onFailure(Request request, Exception e)
    {
        ToastUtils.showToast(activity.context, "系统繁忙，请稍后再试");
        activity.loadingLayout.showError();
        activity.loadingLayout.setClickable(true);
    }

    public void onSuccess(String json)
    {
        try
        {
            TruckLine truckLine = new Gson().fromJson(json, TruckLine.class);
            // The lists are stored on the activity first because showDetail builds its adapters
            // from those fields.
            if (200 == truckLine.getStatus())
            {
                activity.orderList = truckLine.getData().getOrderList();
                activity.feeInfoList = truckLine.getData().getFeeInfo();
                activity.showDetail(truckLine);
                return;
            }
            // Shows the server's message and re-enables tap-to-retry on the loading layout.
            if (400 == truckLine.getStatus())
            {
                activity.loadingLayout.setClickable(true);
                activity.loadingLayout.showError();
                ToastUtils.showToast(activity.getApplicationContext(), truckLine.getMsg());
                return;
            }
            // Closes other screens with EventClose(1000), opens login, finishes this screen, then
            // posts the invalid-login event. Any other status changes nothing, so the loading view
            // stays.
            if (401 == truckLine.getStatus())
            {
                ToastUtils.showToast(activity.context, "登录失效，请重新登录");
                EventBus.getDefault().post(new EventClose(1000));
                ((RouteRequest) Router.build("activity://login")).start();
                activity.finish();
                EventBus.getDefault().post(new EventLoginInvalid(true));
            }
        }
        catch (Exception e)
        {
            ToastUtils.showToast(activity.context, "数据异常，请稍后重试");
            activity.finish();
        }
    }
}
