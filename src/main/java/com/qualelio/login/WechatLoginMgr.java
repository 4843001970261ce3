/*
 * Drives the WeChat half of login: sendAuthRequest checks for the app and sends the authorization
 * request, and gotoAuthorization passes the returned code to QualelioSDKLogin.exchangeToken as
 * route Login/wechat with login type "wechat". Failures go straight to the shared
 * QualelioSDKLogin.loginResult.
 */
package com.qualelio.login;

import com.qualelio.taomeesdk.Error;
import com.qualelio.wechatsdk.WechatSdk;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat login: asks WeChat for an authorization code; WXEntryActivity hands the code back to
 * gotoAuthorization, which trades it with the account server for the account token.
 */
public class WechatLoginMgr {

    static void sendAuthRequest() {
        // Called for its effect only; the static iwxapi is read right after.
        WechatSdk.getInstance();
        if (!WechatSdk.iwxapi.isWXAppInstalled()) {
            QualelioSDKLogin.loginResult.onFail(new Error(Error.Code.THIRD_APP_NONINSTALL, null, "未安装微信"));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "qualelio_login";
        WechatSdk.iwxapi.sendReq(req);
    }

    // 用微信授权码换取账号 token（可在任意线程调用）
    public static void gotoAuthorization(String code) {
        QualelioSDKLogin.getInstance().exchangeToken("Login/wechat", "code", code, "wechat");
    }
}
