/*
 * Simple confirmation dialog: a message from msgRes with cancel and ensure buttons. Each button
 * calls the listener with the view and R.string.cancel or R.string.ensure, so the listener can
 * tell the buttons apart.
 */
package com.branolor.fengdian.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branolor.fengdian.R;

/**
 * 确认弹框：一条提示和"取消"/"确定"两个按钮，点击时把按钮文字的资源id交给监听
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Activity activity, int msgRes, final OnButtonClickListener listener) {
        super(activity);
        // Must come before setContentView, because the window's features can only be requested
        // before its content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_msg)).setText(msgRes);
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog here; the listener decides, and it must be
                // non-null when a button is clicked.
                listener.onClick(v, R.string.cancel);
            }
        });
        findViewById(R.id.confirm_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, R.string.ensure);
            }
        });
    }

    public interface OnButtonClickListener {
        void onClick(View view, int resId);
    }
}
