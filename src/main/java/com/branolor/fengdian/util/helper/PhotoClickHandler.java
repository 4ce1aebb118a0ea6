/*
 * Routes a click in the photo-choice dialog to TakePhoto. Capture is used for the photo_take
 * button and the gallery for photo_pick, through one lazily created shared instance.
 */
package com.branolor.fengdian.util.helper;

import android.view.View;

import com.branolor.fengdian.R;
import com.jph.takephoto.app.TakePhoto;

/**
 * 选图对话框的点击：按被点的按钮拍照或从相册选图
 */
public class PhotoClickHandler {
    private static PhotoClickHandler instance;

    /**
     * Synchronized, so two threads calling at the same time still get a single instance.
     */
    public static synchronized PhotoClickHandler getInstance() {
        if (instance == null) {
            instance = new PhotoClickHandler();
        }
        return instance;
    }

    public void onClick(View view, TakePhoto takePhoto) {
        // Clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.photo_take:
                takePhoto.onPickFromCapture();
                break;
            case R.id.photo_pick:
                takePhoto.onPickFromGallery();
                break;
        }
    }
}
