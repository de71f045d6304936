/*
 * Keeps a single shared Toast, so repeated messages replace the text of the one already made
 * instead of queuing new ones. cancelToast, which the base activities call on destroy, hides it
 * and lets the next showToast build a fresh one.
 */
package com.obveren.ldy.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static Toast toast = null;

    public static void showToast(Context context, String str) {
        if (toast == null) {
            // The context passed here stays tied to the toast until cancelToast clears it.
            toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        } else {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            // Hides a toast already showing, then drops the reference.
            toast.cancel();
            toast = null;
        }
    }
}
