package com.obveren.ldy.module.business.personal;

import android.view.View;

class MyProfileActivity$1 implements View.OnClickListener {
    final MyProfileActivity activity;

    MyProfileActivity$1(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Showing the spinner first replaces the error state while the request runs again.
        activity.loadingLayout.showLoading();
        activity.requestProfile();
    }
}
