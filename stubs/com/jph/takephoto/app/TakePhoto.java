package com.jph.takephoto.app;

import android.content.Intent;

import com.jph.takephoto.model.TResult;

/**
 * TakePhoto 库的替身（a stand-in for the TakePhoto library）：拍照或从相册选图，结果压缩后交给 TakeResultListener。
 * 只含本应用调用的成员。
 */
public interface TakePhoto {
    /** 拍照 */
    void onPickFromCapture();

    /** 从相册选一张图 */
    void onPickFromGallery();

    /** 宿主把 onActivityResult 转交过来 */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
