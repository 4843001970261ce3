/*
 * Shares the pack's image to one fixed app package. It first checks that the package is installed;
 * if not, it reports the not-installed failure with the app's display name and sends nothing.
 */
package com.qualelio.share;

import android.app.Activity;

/**
 * Image share to Xiaohongshu.
 */
public class XiaohongshuShareMgr {
    private static final String XHS_PACKAGE = "com.xingin.xhs";
    private final Activity activity;
    private final SharePack pack;

    public XiaohongshuShareMgr(Activity activity, SharePack pack) {
        this.activity = activity;
        this.pack = pack;
    }

    public void share() {
        if (!QualelioSDKShare.isInstalled(activity, XHS_PACKAGE)) {
            QualelioSDKShare.failNotInstalled("小红书");
            return;
        }
        QualelioSDKShare.sendImage(activity, pack, XHS_PACKAGE);
    }
}
