/*
 * Detects screenshots by watching the external image store: each change notification, delivered on
 * the main thread, queries the newest image and reports its path once if it contains "screenshot".
 * setContext must be called before start; with no listener set a hit is dropped but lastPath is
 * still recorded.
 */
package com.qualelio.module;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * 截屏监听：监听媒体库图片的变化，最新一张图片的路径含 "screenshot"（不分大小写）时回调一次。
 */
public class ScreenshotListener {

    public interface OnScreenshotListener {
        void onScreenshot(String imagePath);
    }

    private static final ScreenshotListener instance = new ScreenshotListener();

    private Context context;
    private OnScreenshotListener listener;
    private String lastPath;

    private ScreenshotListener() {}

    public static ScreenshotListener getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(OnScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * notifyForDescendants is true so changes on individual image uris arrive too; each call
     * registers one more observer.
     */
    public void start() {
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        checkNewestImage();
                    }
                });
    }

    private void checkNewestImage() {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // 同一张截图只回调一次
            if (path != null && path.toLowerCase().contains("screenshot") && !path.equals(lastPath)) {
                lastPath = path;
                if (listener != null) {
                    listener.onScreenshot(path);
                }
            }
        }
    }
}
