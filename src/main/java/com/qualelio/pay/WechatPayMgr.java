/*
 * WeChat pay channel: checks for the app, builds a PayReq from data and sends it. The outcome
 * arrives later to WXPayEntryActivity, so this class reports only install, launch and parse
 * failures.
 */
package com.qualelio.pay;

import android.app.Activity;

import com.qualelio.taomeesdk.Error;
import com.qualelio.wechatsdk.WechatSdk;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay: data is the prepaid order as JSON (appid, partnerid, prepayid, noncestr, timestamp,
 * package, sign). WeChat answers to WXPayEntryActivity.
 */
public class WechatPayMgr extends ThirdPayMgr {

    @Override
    protected void pay(Activity activity, String appId, String data, String codeKey) {
        // Called for its effect only; the static iwxapi is read right after.
        WechatSdk.getInstance();
        if (!WechatSdk.iwxapi.isWXAppInstalled()) {
            noticeBackFail(new Error(Error.Code.THIRD_APP_NONINSTALL, null, "未安装微信"));
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            PayReq req = new PayReq();
            // appid falls back to the channel's appId; every other field is required, and a
            // missing one throws into the INTERFACE_ERROR branch.
            req.appId = json.optString("appid", appId);
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // A false from sendReq means the request did not go out; success is never reported
            // from here.
            if (!WechatSdk.iwxapi.sendReq(req)) {
                noticeBackFail(new Error(Error.Code.WECHAT_PAY_FAILED, null, "微信支付调起失败"));
            }
        } catch (JSONException e) {
            noticeBackFail(new Error(Error.Code.INTERFACE_ERROR, null, "解析错误"));
        }
    }
}
