/*
 * Stand-in for the outside dialog library (com.library.dialog), which no registry serves: a dialog
 * with a title, a message and a negative and a positive button, its views built in code. A button
 * does not close the dialog by itself; its listener does.
 */
package com.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogBuilder {
    private final Context context;
    private String title;
    private String message;
    private int gravity = Gravity.CENTER;
    private String negativeText;
    private OnDialogClickListener negativeListener;
    private String positiveText;
    private OnDialogClickListener positiveListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Lays out the message text, e.g. Gravity.LEFT (3).
     */
    public DialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogBuilder setNegativeButton(String text, OnDialogClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, OnDialogClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = text(android.R.id.title, title, Gravity.CENTER);
        titleView.setTextSize(18);
        root.addView(titleView);
        TextView messageView = text(android.R.id.message, message, gravity);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        addButton(buttons, dialog, android.R.id.button2, negativeText, negativeListener,
                DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, dialog, android.R.id.button1, positiveText, positiveListener,
                DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
    }

    private TextView text(int id, String text, int gravity) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setGravity(gravity);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void addButton(LinearLayout buttons, final Dialog dialog, int id, String text,
                           final OnDialogClickListener listener, final int which) {
        if (listener == null) {
            return;
        }
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, which);
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
