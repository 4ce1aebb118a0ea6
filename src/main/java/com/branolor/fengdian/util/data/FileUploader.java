/*
 * Posts one file as a multipart form to a URL through ElecApiClient's shared OkHttp client and
 * reports asynchronously: a transport error passes its message to onFailure, and an HTTP answer
 * passes its body text to onSuccess for 2xx codes or to onFailure otherwise.
 */
package com.branolor.fengdian.util.data;

import android.text.TextUtils;

import com.branolor.fengdian.model.api.elec.ElecApiClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 multipart 上传文件（字段名 file），回调在网络线程上执行
 */
public class FileUploader {

    public interface Callback {
        void onSuccess(Object obj);

        void onFailure(Object obj);
    }

    /**
     * @param fileName 上传时使用的文件名，为空时使用文件本身的名字
     */
    public static void upload(File file, String url, String fileName, final Callback callback) {
        // The part is always labelled image/jpeg, whatever the file contains.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", TextUtils.isEmpty(fileName) ? file.getName() : fileName,
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once and OkHttp runs the callbacks on its own background thread, so a
        // callback must switch to the main thread before touching views.
        ElecApiClient.getHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string, which consumes and closes it before either
                // callback runs.
                String text = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }
}
