/*
 * Dialog for choosing how to set an avatar, with take-photo, pick-from-gallery and cancel buttons.
 * The dialog listens to all three and forwards each click by view id to the matching
 * OnChooseListener method.
 */
package com.branolor.fengdian.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.branolor.fengdian.R;

/**
 * 设置头像的对话框：拍照、从相册选择、取消
 */
public class PhotoChooseDialog extends Dialog implements View.OnClickListener {
    private final OnChooseListener listener;

    public PhotoChooseDialog(Activity activity, OnChooseListener listener) {
        super(activity);
        this.listener = listener;
        setTitle(R.string.photo_choose_title);
        setContentView(R.layout.dialog_photo_choose);
        // The dialog itself is the click listener, so onClick tells the three buttons apart by
        // view id.
        findViewById(R.id.photo_take).setOnClickListener(this);
        findViewById(R.id.photo_pick).setOnClickListener(this);
        findViewById(R.id.photo_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // None of the branches dismiss the dialog; closing it, even on cancel, is left to the
        // listener.
        switch (view.getId()) {
            case R.id.photo_take:
                listener.onTakePhoto(view);
                break;
            case R.id.photo_pick:
                listener.onPickPhoto(view);
                break;
            case R.id.photo_cancel:
                listener.onCancel(view);
                break;
        }
    }

    public interface OnChooseListener {
        void onTakePhoto(View view);

        void onPickPhoto(View view);

        void onCancel(View view);
    }
}
