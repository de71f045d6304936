/*
 * Places phone calls behind a confirmation step. callPhone shows a toast for a null or empty
 * number; otherwise it shows a cancel/confirm dialog, and the confirm listener calls dialPhone.
 */
package com.obveren.ldy.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

public class PhoneUtils {

    public static void callPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, "电话号码为空");
        } else {
            new com.library.dialog.DialogBuilder(context)
                    .setTitle("提示")
                    .setMessage("您确定拨打电话给" + phone + "吗？")
                    .setGravity(Gravity.LEFT)
                    .setNegativeButton("取消", new CallCancelListener())
                    .setPositiveButton("确定", new CallConfirmListener(context, phone))
                    .show();
        }
    }

    /**
     * 拨打电话（直接拨打）
     */
    static boolean dialPhone(Context context, String phoneNum) {
        try {
            Intent intent = new Intent();
            // ACTION_CALL starts the call without the dialer step and needs the call permission; a
            // refused start throws, the exception is caught, and the method returns false.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
