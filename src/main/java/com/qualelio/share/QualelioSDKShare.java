/*
 * Share plumbing: holds the game's static callback, checks for installed apps, turns a file path
 * into a FileProvider uri and sends images by ACTION_SEND. sendImage installs a result listener on
 * IQualelioThirdListener so the game activity's result for the share reports success or cancel.
 * setShareCallback must be called before any share.
 */
package com.qualelio.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.qualelio.taomeesdk.Error;
import com.qualelio.taomeesdk.IQualelioThirdListener;

import java.io.File;

/**
 * Share entry: keeps the game's callback; the share managers report to shareResult.
 */
public class QualelioSDKShare {
    /**
     * The request code passed to startActivityForResult for intent shares.
     */
    static final int SHARE_REQUEST_CODE = 10100;
    private static final QualelioSDKShare instance = new QualelioSDKShare();
    public static ShareResult shareResult;

    private QualelioSDKShare() {}

    public static QualelioSDKShare getInstance() {
        return instance;
    }

    public void setShareCallback(ShareResult callback) {
        shareResult = callback;
    }

    /**
     * getPackageInfo with flags 0 serves only as a presence check; NameNotFoundException means not
     * installed.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void failNotInstalled(String appName) {
        shareResult.onFail(new Error(Error.Code.THIRD_APP_NONINSTALL, null, "未安装" + appName));
    }

    /** The image file as a content uri of the app's FileProvider, which the target app may be granted. */
    static Uri imageUri(Context context, String path) {
        // The authority is the app's package name plus ".fileprovider", e.g. com.game.x gives
        // com.game.x.fileprovider, and must match the provider the app declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /** ACTION_SEND of the image and text to packageName; its activity result: RESULT_OK shared, else cancelled. */
    static void sendImage(Activity activity, SharePack pack, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .setPackage(packageName)
                .putExtra(Intent.EXTRA_STREAM, imageUri(activity, pack.getThumbUrl()))
                .putExtra(Intent.EXTRA_TEXT, pack.getText())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Registered before the activity starts so the result cannot arrive first; requestCode is
        // ignored and anything but RESULT_OK becomes a cancel.
        IQualelioThirdListener.getInstance().setResultListener((requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                shareResult.onSuccess();
            } else {
                shareResult.onCancel();
            }
        });
        // FLAG_GRANT_READ_URI_PERMISSION above lets the target app read the content uri.
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
