/*
 * Negative-button handler for the call prompt: it only closes the dialog, whichever button index
 * arrives.
 */
package com.obveren.ldy.util;

import android.app.Dialog;

final class CallCancelListener implements com.library.dialog.OnDialogClickListener {
    @Override
    public void onClick(Dialog dialog, int index) {
        dialog.dismiss();
    }
}
