package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TakePhoto 替身的实现（part of the stand-in for the TakePhoto library）：从 Fragment 发出相机/相册的 Intent，
 * 返回的图片以 JPEG 压缩到缓存目录。
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PICK = 1002;
    private final Fragment fragment;
    private final TakeResultListener listener;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Unlike TakePhoto, whose onPickFromCapture takes an output Uri, this stub gives the camera no
     * output file, so only the camera's small "data" thumbnail comes back.
     */
    @Override
    public void onPickFromCapture() {
        // 不指定输出文件，相机在返回的 Intent 中带回照片
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (data == null) {
            listener.takeFail(null, "no image");
            return;
        }
        boolean camera = requestCode == REQUEST_CAPTURE;
        TImage image = new TImage(camera ? null : String.valueOf(data.getData()), camera ? TImage.FromType.CAMERA : TImage.FromType.OTHER);
        Context context = fragment.getActivity();
        // 相机在 extra "data" 中带回照片，相册给出图片的 Uri
        try (InputStream in = camera ? null : context.getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = camera ? (Bitmap) data.getParcelableExtra("data") : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                listener.takeFail(TResult.of(image), "no image");
                return;
            }
            File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // Every result is compressed to JPEG at quality 80, unlike TakePhoto, which
                // compresses only after onEnableCompress has been called.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            image.setCompressPath(out.getPath());
            listener.takeSuccess(TResult.of(image));
        } catch (IOException e) {
            listener.takeFail(TResult.of(image), e.getMessage());
        }
    }
}
