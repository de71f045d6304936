/*
 * Positive-button handler for the call prompt: it closes the dialog, then dials the stored number
 * straight away through PhoneUtils.dialPhone and ignores its result.
 */
package com.obveren.ldy.util;

import android.app.Dialog;
import android.content.Context;

final class CallConfirmListener implements com.library.dialog.OnDialogClickListener {
    final Context context;
    final String phone;


    CallConfirmListener(Context context, String phone) {
        this.context = context;
        this.phone = phone;
    }

    @Override
    public void onClick(Dialog dialog, int index) {
        dialog.dismiss();
        PhoneUtils.dialPhone(context, phone);
    }
}
