/*
 * Lazy-loading fragment that owns a TakePhoto instance, created on first use and bound to this
 * fragment as its result listener. Activity results reach TakePhoto before the superclass sees
 * them. The success, failure, cancel and permission callbacks here only log, so subclasses
 * override the ones they need.
 */
package com.branolor.fengdian.base.photo;

import android.content.Intent;

import com.branolor.fengdian.base.BaseLazyFragment;
import com.branolor.fengdian.util.AppLog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;

/**
 * 可拍照/选图的懒加载 Fragment：持有绑定到本页面的 TakePhoto，并把 onActivityResult 交给它
 */
public abstract class BaseTakePhotoFragment extends BaseLazyFragment implements TakePhoto.TakeResultListener, InvokeListener {
    private static final String TAG = "BaseTakePhotoFragment";
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // This fragment is passed twice: once as the fragment that launches the intents and
            // once as the listener for results.
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Logs only the first image's compressed path.
        AppLog.log(TAG, "takeSuccess：" + result.getImages().get(0).getCompressPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        AppLog.log(TAG, "takeFail：" + msg);
    }

    @Override
    public void takeCancel() {
        AppLog.log(TAG, "takeCancel");
    }

    @Override
    public void invoke(InvokeParam invokeParam) {
        AppLog.log(TAG, "invoke");
    }
}
