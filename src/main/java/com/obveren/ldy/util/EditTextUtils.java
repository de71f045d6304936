/*
 * Hit-tests a touch against an EditText's rectangle in the window, to tell whether a tap landed
 * outside an input box.
 */
package com.obveren.ldy.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextUtils {
    /**
     * 判断点击位置是否在EditText外部
     *
     * @param v     被判断的视图
     * @param event 点击事件
     * @return true:点击EditText外部 false:未点击EditText外部
     */
    public static boolean isTouchOutside(View v, MotionEvent event) {
        boolean outside = false;
        // A null view or one that is not an EditText returns false, so it never counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Edges are exclusive: with left 10 and width 100, an x of 10 or 110 counts as outside
            // and an x of 50 as inside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                outside = false;
            } else {
                outside = true;
            }
        }
        return outside;
    }
}
