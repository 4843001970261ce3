/*
 * Activity that WeChat opens to return login and share results. Both onCreate and onNewIntent hand
 * the intent to the shared WechatSdk.iwxapi, which calls back onReq or onResp. onResp sends a
 * successful auth code to WechatLoginMgr on a background thread, reports a successful share to
 * QualelioSDKShare.shareResult, and routes denial or cancel to the login or share cancel callback,
 * finishing the activity in each case. Any other error code triggers no callback and leaves the
 * activity open.
 */
package com.qualelio.tmsdk_unity_bridge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qualelio.login.QualelioSDKLogin;
import com.qualelio.login.WechatLoginMgr;
import com.qualelio.share.QualelioSDKShare;
import com.qualelio.util.LogUtil;
import com.qualelio.wechatsdk.WechatSdk;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  /**
   * Initialised when the class loads, so getInstance() has run before any onCreate reads
   * WechatSdk.iwxapi.
   */
  public final static WechatSdk wechatSdk = WechatSdk.getInstance();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WechatSdk.iwxapi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent() returning the newest result when the existing activity is reused.
    setIntent(intent);
    Log.i("QUALELIO-LOGIN-WECHAT"," onNewIntent  ");
    WechatSdk.iwxapi.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    // 这里是接收微信的请求信息
    LogUtil.d("QUALELIO-LOGIN-WECHAT", "onReq:" + req.openId);
  }

  @Override
  public void onResp(BaseResp resp) {
    LogUtil.d("QUALELIO-LOGIN-WECHAT", "Wechat login baseResp.errStr: " + resp.errStr);
    LogUtil.d("QUALELIO-LOGIN-WECHAT", "Wechat login baseResp.errCode: " + resp.errCode);
    // Error codes other than OK, auth denied and user cancel match no case and fall through
    // without a callback or finish().
    switch (resp.errCode) {
      case BaseResp.ErrCode.ERR_OK:
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
          String code = ((SendAuth.Resp) resp).code;
          LogUtil.d("QUALELIO-LOGIN-WECHAT", "Wechat login success code: " + code);
          // gotoAuthorization runs off the main thread, and the activity finishes at once without
          // waiting for it.
          new Thread(() -> gotoAuthorization(code)).start();
          finish();
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
          Log.i("ShareResult", "WX Share Completed");
          QualelioSDKShare.shareResult.onSuccess();
          finish();
        }
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:   // 用户拒绝授权
      case BaseResp.ErrCode.ERR_USER_CANCEL:  // 用户取消
        // Any response type other than an auth request is treated as a share cancellation.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
          QualelioSDKLogin.loginResult.onCancel();
        } else {
          QualelioSDKShare.shareResult.onCancel();
        }
        finish();
        break;
    }

  }

  private void gotoAuthorization(String code) {
    WechatLoginMgr.gotoAuthorization(code);
  }

}
