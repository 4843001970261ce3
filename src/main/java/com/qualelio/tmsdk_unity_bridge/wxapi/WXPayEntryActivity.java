/*
 * Activity that WeChat opens to return payment results, forwarding each to ThirdPayMgr. Intents
 * from onCreate and onNewIntent go to the shared WechatSdk.iwxapi, which calls onResp. Only
 * COMMAND_PAY_BY_WX responses are reported as outcomes: success, user cancel, or failure carrying
 * WeChat's errStr. Any other type is reported as a failure, and the activity finishes after every
 * response.
 */
package com.qualelio.tmsdk_unity_bridge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualelio.pay.ThirdPayMgr;
import com.qualelio.taomeesdk.Error;
import com.qualelio.util.LogUtil;
import com.qualelio.wechatsdk.WechatSdk;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

  private static final WechatSdk wechatSdk = WechatSdk.getInstance();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 接收微信的请求
    WechatSdk.iwxapi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent() pointing at the latest payment result when the activity is reused.
    setIntent(intent);
    WechatSdk.iwxapi.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    // 这里是接收微信的请求信息
    LogUtil.d("QUALELIO-PAY-WECHAT", "onReq:" + req.openId);
  }

  @Override
  public void onResp(BaseResp resp) {
    LogUtil.d("QUALELIO-PAY-WECHAT", "Wechat pay onResp: " + resp.errStr);
    LogUtil.d("QUALELIO-PAY-WECHAT", "Wechat pay onResp: 错误码" + resp.errCode);
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
        // Success reports whatever transaction and order id ThirdPayMgr last recorded, so the
        // result is paired with the most recently started payment.
        ThirdPayMgr.noticeBackSucc(ThirdPayMgr.getLastTransaction(),ThirdPayMgr.getLastOrderId());
      } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        // 用户取消支付
        ThirdPayMgr.noticeBackCancel();
      } else {
        ThirdPayMgr.noticeBackFail(new Error(Error.Code.WECHAT_PAY_FAILED,null,resp.errStr));
      }
    }else {
      // A non-payment response is a failure whose message includes the received type code.
      ThirdPayMgr.noticeBackFail(new Error(Error.Code.WECHAT_PAY_FAILED,null,"返回类型错误:["+resp.getType()+"]"));
    }
    // Runs for every response, so this activity never stays on screen after a result.
    finish();
  }
}
