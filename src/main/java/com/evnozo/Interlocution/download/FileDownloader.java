/*
 * Fetches a URL into a file in a background thread and reports start, progress, completion or
 * error through a DownloadCallback. execute runs onStart on the caller's thread and then starts
 * download, which writes to a ".part" file, renames it to the target, and posts each later
 * callback to the main thread through the Handler.
 */
package com.evnozo.Interlocution.download;

import android.os.Handler;
import android.os.Looper;

import com.evnozo.Interlocution.api.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into dir/name on a worker thread; the callback hears of it on the main thread.
 * A file already there is not fetched again.
 */
public class FileDownloader {

    /** Progress of one download. */
    public interface DownloadCallback {
        void onStart();

        void onProgress(long count, long total);

        void onComplete(File file);

        void onCancel();

        void onError(ApiException e);
    }

    private final String url;
    private final File target;
    private final DownloadCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public FileDownloader(String url, String dir, String name, DownloadCallback callback) {
        this.url = url;
        this.target = new File(dir, name);
        this.callback = callback;
    }

    public void execute() {
        callback.onStart();
        // An existing target counts as complete: onComplete runs at once, on the thread that
        // called execute, and no thread is started.
        if (target.exists()) {
            callback.onComplete(target);
            return;
        }
        new Thread(this::download).start();
    }

    private void download() {
        // Bytes go to a side file first, and the target only appears after the rename. This way a
        // half-written file is never mistaken for a finished one by the exists() check in execute.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Error statuses (400 and above) are rethrown as ApiException with the server's status
            // code, so the catch below passes them on unchanged.
            if (connection.getResponseCode() >= 400) {
                throw new ApiException(connection.getResponseCode(), "下载失败");
            }
            // -1 when the server sends no length, and onProgress then receives -1 as the total.
            long total = connection.getContentLengthLong();
            long count = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    count += n;
                    // count keeps changing, so each posted lambda needs its own final copy of the
                    // value at that moment.
                    final long done = count;
                    main.post(() -> callback.onProgress(done, total));
                }
            }
            // A failed rename is reported as an error, and the catch then deletes the part file.
            if (!part.renameTo(target)) {
                throw new ApiException(ApiException.NETWORK_ERROR, "保存文件失败");
            }
            main.post(() -> callback.onComplete(target));
        } catch (Exception e) {
            // Removes any partial data so the next attempt starts from zero.
            part.delete();
            // Any other failure, such as an I/O exception or a timeout, becomes a NETWORK_ERROR
            // with a generic message.
            ApiException error = e instanceof ApiException ? (ApiException) e
                    : new ApiException(ApiException.NETWORK_ERROR, "下载失败");
            main.post(() -> callback.onError(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
