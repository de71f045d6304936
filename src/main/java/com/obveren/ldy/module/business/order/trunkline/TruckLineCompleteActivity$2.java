package com.obveren.ldy.module.business.order.trunkline;

import android.text.TextUtils;
import android.view.View;

import com.obveren.ldy.util.ToastUtils;

class TruckLineCompleteActivity$2 implements View.OnClickListener
{
    final TruckLineCompleteActivity activity;

    TruckLineCompleteActivity$2(TruckLineCompleteActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        // Same rule as tapping the loading layout: both the id and the type must be non-empty to
        // retry, or the screen closes.
        if ((!TextUtils.isEmpty(activity.orderId)) && (!TextUtils.isEmpty(activity.orderType)))
        {
            activity.loadingLayout.showLoading();
            activity.requestDetail();
            return;
        }
        ToastUtils.showToast(activity.context, "数据异常，请稍后再试");
        activity.finish();
    }
}
