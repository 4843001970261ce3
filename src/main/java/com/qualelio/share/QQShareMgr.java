/*
 * Sends the image by intent to the QQ package after an install check; type is only logged, so QQ
 * and QZone shares take the same path.
 */
package com.qualelio.share;

import android.app.Activity;

import com.qualelio.util.LogUtil;

/**
 * Image share to QQ (type 2) or QZone (type 1), both through the QQ app.
 */
public class QQShareMgr {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final Activity activity;
    private final SharePack pack;
    private final int type;

    public QQShareMgr(Activity activity, SharePack pack, int type) {
        this.activity = activity;
        this.pack = pack;
        this.type = type;
    }

    public void share() {
        LogUtil.d("QQ share, type " + type);
        if (!QualelioSDKShare.isInstalled(activity, QQ_PACKAGE)) {
            QualelioSDKShare.failNotInstalled("QQ");
            return;
        }
        QualelioSDKShare.sendImage(activity, pack, QQ_PACKAGE);
    }
}
