package com.obveren.ldy.module.business.order.trunkline;

import android.text.TextUtils;
import android.view.View;

import com.obveren.ldy.util.ToastUtils;

class TruckLineCompleteActivity$1 implements View.OnClickListener
{
    final TruckLineCompleteActivity activity;

    TruckLineCompleteActivity$1(TruckLineCompleteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Retries only when both the id and the type are non-empty. Otherwise the screen shows a
        // toast and closes.
        if (!TextUtils.isEmpty(activity.orderId) && !TextUtils.isEmpty(activity.orderType)) {
            activity.loadingLayout.showLoading();
            activity.requestDetail();
        } else {
            ToastUtils.showToast(activity.context, "数据异常，请稍后再试");
            activity.finish();
        }
    }
}
