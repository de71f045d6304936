package com.obveren.ldy.module.business.personal;

import android.view.View;

class MyProfileActivity$2 implements View.OnClickListener {
    final MyProfileActivity activity;

    MyProfileActivity$2(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Tapping the loading layout retries exactly like the retry button does.
        activity.loadingLayout.showLoading();
        activity.requestProfile();
    }
}
