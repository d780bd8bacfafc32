/*
 * Reads the whole file at path into memory, Base64-encodes it as one unbroken line and hands it,
 * with the key and callback, to ApiClient.uploadFile. A file that cannot be read never reaches the
 * upload.
 */
package com.evnozo.Interlocution.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.QiniuUploadResp;

import java.io.File;
import java.nio.file.Files;

/** Uploads a local file to the app's file host under a key; the reply gives its address. */
public class QiniuUploader {

    public static void uploadImage(Context context, String path, String key, ApiCallback<QiniuUploadResp> callback) {
        String data;
        try {
            data = Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            // The callback still gets onStart before its error, and the error is posted to the
            // main thread.
            callback.onStart();
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(new ApiException(ApiException.PARSE_ERROR, "文件读取失败")));
            return;
        }
        ApiClient.uploadFile(key, data, callback);
    }
}
