/*
 * Short-lived activity: hands its launching intent to the QQ pay API, maps PAID to success,
 * CANCELLED to cancel and any other code to failure with the message, and finishes right after
 * handleIntent returns. QpaySdk.qpayListener must already be set by QpayMgr.
 */
package com.qualelio.pay;

import android.app.Activity;
import android.os.Bundle;

import com.qualelio.qpay.QpaySdk;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Opened by the QQ wallet on "qwallet" + QQ app id: hands its answer to QpaySdk.qpayListener.
 */
public class QpayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QpaySdk.openApi.handleIntent(getIntent(), (PayResponse response) -> {
            if (response.retCode == PayResponse.PAID) {
                QpaySdk.qpayListener.onSuccess();
            } else if (response.retCode == PayResponse.CANCELLED) {
                QpaySdk.qpayListener.onCancel();
            } else {
                QpaySdk.qpayListener.onFail(response.retMsg);
            }
        });
        finish();
    }
}
