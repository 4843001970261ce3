/*
 * QQ wallet channel: sets the QQ app id, installs a listener that turns the wallet answer into the
 * shared pay callbacks, then hands the order JSON to QpaySdk.
 */
package com.qualelio.pay;

import android.app.Activity;

import com.qualelio.qpay.QpaySdk;
import com.qualelio.taomeesdk.Error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ wallet pay through QpaySdk; the wallet answers to QpayCallbackActivity, which reaches the
 * listener set here.
 */
public class QpayMgr extends ThirdPayMgr {

    @Override
    protected void pay(Activity activity, String appId, String data, String codeKey) {
        QpaySdk.setQqAppId(appId);
        QpaySdk qpaySdk = QpaySdk.getInstance();
        qpaySdk.setQpayListener(new QpaySdk.QpayListener() {
            @Override
            public void onSuccess() {
                // The ids are read when the wallet answers, so they belong to the latest
                // processOrderRequest at that moment.
                noticeBackSucc(getLastTransaction(), getLastOrderId());
            }

            @Override
            public void onFail(String msg) {
                noticeBackFail(new Error(Error.Code.PAY_FAILED, null, msg));
            }

            @Override
            public void onCancel() {
                noticeBackCancel();
            }
        });
        try {
            qpaySdk.payHandler(activity, new JSONObject(data));
        } catch (JSONException e) {
            // Data that is not a JSON object fails with INTERFACE_ERROR before anything reaches
            // the wallet; the listener set above stays installed.
            noticeBackFail(new Error(Error.Code.INTERFACE_ERROR, null, "解析错误"));
        }
    }
}
