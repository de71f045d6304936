/*
 * Stand-in for the outside dialog library (com.library.dialog): a tap on one of a DialogBuilder
 * dialog's buttons, given the dialog and DialogInterface.BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
package com.library.dialog;

import android.app.Dialog;

public interface OnDialogClickListener {
    void onClick(Dialog dialog, int which);
}
