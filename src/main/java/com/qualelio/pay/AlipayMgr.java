/*
 * Alipay channel: maps the PayTask result status to the shared pay callbacks, 9000 to success,
 * 6001 to cancel and any other status to PAY_FAILED with the status and memo.
 */
package com.qualelio.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.qualelio.taomeesdk.Error;

import java.util.Map;

/**
 * Alipay: data is the signed order string. PayTask blocks, so it runs on a worker thread and the
 * answer is reported on the main thread.
 */
public class AlipayMgr extends ThirdPayMgr {

    @Override
    protected void pay(Activity activity, String appId, String data, String codeKey) {
        // Read before the thread starts, so a later order replacing the shared last ids does not
        // change what this payment reports.
        String transaction = getLastTransaction();
        String orderId = getLastOrderId();
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(data, true);
            activity.runOnUiThread(() -> {
                String status = result.get("resultStatus");
                if ("9000".equals(status)) {
                    noticeBackSucc(transaction, orderId);
                } else if ("6001".equals(status)) {
                    noticeBackCancel();
                } else {
                    noticeBackFail(new Error(Error.Code.PAY_FAILED, null, "支付宝支付失败:" + status + " " + result.get("memo")));
                }
            });
        }).start();
    }
}
