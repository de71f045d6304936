/*
 * Modal loading dialog that shows a message beside an animated ring. The animation starts when the
 * dialog's content is created and stops in onStop, and touches outside the dialog do not close it.
 */
package com.obveren.ldy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obveren.ldy.R;
import com.obveren.ldy.widget.LVCircularRing;

public class LoadingDialog extends AlertDialog {
    private LVCircularRing loadingView;
    private String message;

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public LoadingDialog(Context context, String message) {
        // Callers that pass only a message always get this fixed theme; the theme-only constructor
        // leaves message null.
        this(context, 2131165359);//对话框主题样式
        this.message = message;
    }


    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130968628);//加载对话框布局
        this.setCanceledOnTouchOutside(false);
        // Must come after setContentView, or the findViewById calls in initView find nothing.
        initView();
    }

    private void initView() {
        TextView messageTextView = (TextView) findViewById(R.id.tv_loading_text);
        messageTextView.setText(message);
        loadingView = (LVCircularRing) findViewById(R.id.lv_loading);
        loadingView.startAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingView.stopAnim();
    }
}
