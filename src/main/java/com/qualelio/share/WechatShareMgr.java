/*
 * Shares one image to WeChat: after an install check, builds a message holding the image path, the
 * text and a thumbnail, and sends it to a chat or to Moments. Only a failed send is reported here;
 * the outcome comes back to WXEntryActivity.
 */
package com.qualelio.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualelio.taomeesdk.Error;
import com.qualelio.wechatsdk.WechatSdk;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Image share to a WeChat chat (scene 3) or to Moments (scene 1). WeChat answers to WXEntryActivity.
 */
public class WechatShareMgr {
    private static final int THUMB_SIZE = 150;
    private final Activity activity;
    private final SharePack pack;
    private final int scene;

    public WechatShareMgr(Activity activity, SharePack pack, int scene) {
        this.activity = activity;
        this.pack = pack;
        this.scene = scene;
    }

    public void share() {
        // Called for its effect only; the static iwxapi is read right after.
        WechatSdk.getInstance();
        if (!WechatSdk.iwxapi.isWXAppInstalled()) {
            QualelioSDKShare.failNotInstalled("微信");
            return;
        }
        WXImageObject image = new WXImageObject();
        image.setImagePath(pack.getThumbUrl());
        WXMediaMessage message = new WXMediaMessage(image);
        message.description = pack.getText();
        // The thumbnail is made from the same file and stretched to 150 by 150 whatever its aspect
        // ratio; an undecodable file sends the message without one.
        Bitmap bitmap = BitmapFactory.decodeFile(pack.getThumbUrl());
        if (bitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh tag per send, "img" followed by the current time in milliseconds.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // Scene 1 goes to Moments; any other value, not only 3, goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!WechatSdk.iwxapi.sendReq(req)) {
            QualelioSDKShare.shareResult.onFail(new Error(Error.Code.SHARE_FAILED, null, "微信分享调起失败"));
        }
    }
}
