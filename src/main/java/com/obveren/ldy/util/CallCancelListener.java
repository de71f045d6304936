package com.obveren.ldy.util;

import android.app.Dialog;

final class CallCancelListener implements com.library.c.c {
    @Override
    public void a(Dialog dialog, int index) {
        dialog.dismiss();
    }
}
