/*
 * Balance channel: one asynchronous POST whose answer, handled on the UI thread, becomes success,
 * NETWORK_ERROR or PAY_FAILED through the shared notice methods.
 */
package com.qualelio.pay;

import android.app.Activity;

import com.qualelio.taomeesdk.Error;
import com.qualelio.util.UrlRequestUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pays from the account balance: payServerHost (route "pay/mbpay") takes the page's data, the
 * transaction id and the order's uuid and answers {"result": 0} when paid, else an err_desc.
 */
public class MbPayMgr extends ThirdPayMgr {

    @Override
    protected void pay(Activity activity, String appId, String data, String codeKey) {
        // Captured now so the answer reports this order even if another order replaces the shared
        // last ids meanwhile.
        String transaction = getLastTransaction();
        String orderId = getLastOrderId();
        UrlRequestUtil request = new UrlRequestUtil() {
            @Override
            public void runOnUiThread(JSONObject json, Exception err) {
                if (err != null) {
                    noticeBackFail(new Error(Error.Code.NETWORK_ERROR, null, err.getMessage()));
                } else if (json.optInt("result", -1) == 0) {
                    noticeBackSucc(transaction, orderId);
                } else {
                    noticeBackFail(new Error(Error.Code.PAY_FAILED, json, json.optString("err_desc")));
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "pay/mbpay");
        params.put("data", data);
        params.put("qualelioTransactionId", transaction);
        // The order's uuid from the page travels as codeKey.
        params.put("uuid", codeKey);
        request.postAsyncRequest(QualelioSDKPay.payServerHost, params);
    }
}
