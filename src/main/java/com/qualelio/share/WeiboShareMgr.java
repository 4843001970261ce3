/*
 * Shares to Weibo through its SDK: initSdk registers the app with the Weibo app id, then share
 * checks for the Weibo app, builds a text-and-image message and launches the share. The result
 * listener installed on IQualelioThirdListener passes the returned intent to doResultIntent, which
 * maps it to success, failure or cancel. initSdk must run before share, since share uses iwbapi.
 */
package com.qualelio.share;

import android.app.Activity;

import com.qualelio.taomeesdk.Error;
import com.qualelio.taomeesdk.IQualelioThirdListener;
import com.qualelio.taomeesdk.QualelioSDK;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Image share to Weibo through its SDK. The SDK's answer comes back as the game activity's result.
 */
public class WeiboShareMgr {
    /**
     * Redirect URL and scope passed to AuthInfo when registering.
     */
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";
    private final Activity activity;
    private IWBAPI iwbapi;

    public WeiboShareMgr(Activity activity, SharePack pack) {
        this.activity = activity;
    }

    public void initSdk() {
        AuthInfo authInfo = new AuthInfo(activity, QualelioSDK.getInstance().getWbAppId(), REDIRECT_URL, SCOPE);
        iwbapi = WBAPIFactory.createWBAPI(activity);
        iwbapi.registerApp(activity, authInfo);
    }

    /**
     * The content is read from the pack given to this call.
     */
    public void share(SharePack pack) {
        if (!iwbapi.isWBAppInstalled()) {
            QualelioSDKShare.failNotInstalled("微博");
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.imageObject = new ImageObject();
        message.imageObject.setImagePath(pack.getThumbUrl());
        message.textObject = new TextObject();
        message.textObject.text = pack.getText();
        // Installed before shareMessage so the returned activity result reaches this call's
        // callback; requestCode and resultCode are left to doResultIntent's reading of data.
        IQualelioThirdListener.getInstance().setResultListener((requestCode, resultCode, data) ->
                iwbapi.doResultIntent(data, new WbShareCallback() {
                    @Override
                    public void onComplete() {
                        QualelioSDKShare.shareResult.onSuccess();
                    }

                    @Override
                    public void onError(UiError error) {
                        QualelioSDKShare.shareResult.onFail(new Error(Error.Code.SHARE_FAILED, null, error.errorMessage));
                    }

                    @Override
                    public void onCancel() {
                        QualelioSDKShare.shareResult.onCancel();
                    }
                }));
        iwbapi.shareMessage(activity, message, true);
    }
}
