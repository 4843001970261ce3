/*
 * Downloads one URL to a local file with OkHttp and reports progress through FileDownloadListener.
 * downloadFileHandler blocks on execute(), so it has to run off the main thread. Progress and
 * success are posted to the main Looper, but onFail is called directly on the downloading thread.
 * downloadedSize builds up on the instance, so each instance serves a single download.
 */
package com.qualelio.testsdk.version;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {
    private final String TAG = "DOWNLOAD_HELPER";
    private final OkHttpClient client;
    private final Request request;
    private final File downloadFile;
    /**
     * Never reset; running the download twice on one instance would count from the previous total
     * and push the percentage past 100.
     */
    private long downloadedSize = 0L;
    private final FileDownloadListener downloadListener;

    public DownloadHelper(String downloadUrl, String fileName, FileDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        client = new OkHttpClient();
        request = new Request.Builder().url(downloadUrl).build();
        downloadFile = new File(fileName);
    }

    /**
     * I/O errors during the transfer propagate to the caller without an onFail call; only an HTTP
     * failure or an unusable length reports onFail.
     */
    public void downloadFileHandler() throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.d(TAG, "download fail: " + response.code() + ", " + response.message());
                downloadListener.onFail("下载失败["+response.code()+"]");
                return;
            }
            // contentLength() is -1 when the server sends no length, so such responses fail the
            // check below.
            long totalSize = 0;
            if (response.body() != null) {
                totalSize = response.body().contentLength();
            }
            if (totalSize <= 0) {
                Log.d(TAG, "totalSize： " + totalSize);
                downloadListener.onFail("下载失败totalSize不正确，可能是文件不存在");
                return;
            }
            InputStream is = response.body().byteStream();
            try (FileOutputStream fos = new FileOutputStream(downloadFile)) {
                /* 提前预占本地空间 */
                RandomAccessFile accessFile = new RandomAccessFile(downloadFile, "rw");
                accessFile.setLength(totalSize);
                accessFile.close();

                Log.d(TAG, "download start " + dateFormatNow());
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    downloadedSize += len;
                    // Multiplying before dividing, in long, keeps small chunks from giving 0.
                    // Example: 512,000 of 1,024,000 bytes gives 51,200,000 / 1,024,000 = 50. One
                    // post is made per 1 KB read.
                    publishProgress((int) (downloadedSize * 100 / totalSize));
                }
                fos.flush();
            }
            is.close();
            Log.d(TAG, "download over " + dateFormatNow());
        }
    }

    /**
     * onSuccess depends on the percentage, not on the stream closing: it fires on the main thread
     * when the integer percentage equals exactly 100. Only this path checks the listener for null.
     */
    public void publishProgress(int progressPercentage) {
        if (downloadListener != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                downloadListener.onProgressUpdate(progressPercentage);
                if (progressPercentage == 100) {
                    Log.d(TAG, "download 100%! " + dateFormatNow());
                    downloadListener.onSuccess();
                }
            });
        }
    }

    /**
     * A new formatter is made on each call, and its result is used only in log lines.
     */
    private String dateFormatNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        Date now = new Date();
        return simpleDateFormat.format(now);
    }

    public interface FileDownloadListener {
        void onProgressUpdate(int progress);

        void onSuccess();

        void onFail(String msg);
    }
}
