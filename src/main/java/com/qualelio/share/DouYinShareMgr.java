/*
 * Sends the image by intent to the first installed Douyin package, through QualelioSDKShare.
 */
package com.qualelio.share;

import android.app.Activity;

/**
 * Image share to Douyin, or to Douyin Lite when only that is installed.
 */
public class DouYinShareMgr {
    /**
     * Tried in this order: the full app first, the Lite one only when the full one is missing;
     * with neither installed a not-installed failure is reported.
     */
    private static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    private final Activity activity;
    private final SharePack pack;

    public DouYinShareMgr(Activity activity, SharePack pack) {
        this.activity = activity;
        this.pack = pack;
    }

    public void share() {
        for (String packageName : DOUYIN_PACKAGES) {
            if (QualelioSDKShare.isInstalled(activity, packageName)) {
                QualelioSDKShare.sendImage(activity, pack, packageName);
                return;
            }
        }
        QualelioSDKShare.failNotInstalled("抖音");
    }
}
