/*
 * Launches a QQ wallet payment from an order JSON. The QQ app id is kept in a static field set
 * through setQqAppId. payHandler uses it to create the OpenApi client, checks that mobile QQ
 * supports pay, fills a PayApi request from the order fields and executes it. Any failure is shown
 * as a modal alert. QpayListener's default methods only log, and the chosen listener is kept in a
 * static field.
 */
package com.qualelio.qpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.util.UUID;

import org.json.JSONObject;

public class QpaySdk {

    private static QpaySdk instance = new QpaySdk();

    public static IOpenApi openApi;

    private static String QQ_APP_ID;


    private QpaySdk() {
    }

    public static QpaySdk getInstance() {
        return instance;
    }

    public static String getQqAppId() {
        return QQ_APP_ID;
    }

    public static void setQqAppId(String qqAppId) {
        QQ_APP_ID = qqAppId;
    }

    public void payHandler(Activity activity, JSONObject order) {
        try {
            String pubAccHint = "";
            String appId = order.getString("appId");

            // Created on every call and stored statically. hasInstalledQQ reads this field, so it
            // relies on the assignment happening first.
            openApi = OpenApiFactory.getInstance(activity, QQ_APP_ID);
            if (!hasInstalledQQ(activity)) {
                // An alert has already been shown by hasInstalledQQ, so this returns without any
                // further error.
                return;
            }
            PayApi api = new PayApi();
            api.appId = appId;
            // A unique serial for each call: the prefix followed by the 32 hex digits of a random
            // UUID with its hyphens removed.
            api.serialNumber = "taomeesdk_qpayapp_" + UUID.randomUUID().toString().replace("-", "");
            // The scheme QQ uses to return to this app, built from the same QQ app id as the
            // client.
            api.callbackScheme = "qwallet" + QQ_APP_ID;
            api.tokenId = order.getString("tokenId");
            api.pubAcc = order.getString("pubAcc");
            api.pubAccHint = pubAccHint;
            api.nonce = order.getString("nonce");
            // Current time in whole seconds since the epoch.
            api.timeStamp = System.currentTimeMillis() / 1000;
            api.bargainorId = order.getString("bargainorId");
            api.sig = order.getString("sign");
            api.sigType = "HMAC-SHA1";
            if (api.checkParams()) {
                openApi.execApi(api);
            } else {
                _handlerError(activity, "订单参数错误!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            _handlerError(activity, "QQ钱包系统错误!");
        }
    }

    public boolean hasInstalledQQ(Context context) {
        boolean supportsPay = openApi.isMobileQQSupportApi("pay");
        if (!supportsPay) {
            _handlerError(context, "请先安装手机QQ！");

        }
        return supportsPay;
    }

    private void _handlerError(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("QQ钱包唤起失败").setMessage(message)
                .setPositiveButton("确定", null);

        // Not cancelable, so only the confirm button closes the alert.
        builder.setCancelable(false);
        builder.create().show();
    }


    public static class QpayListener {
        public void onSuccess() {
            Log.d("Qpay", "SUCCESS");
        }

        public void onFail(String msg) {
            Log.d("Qpay", "FAIL: " + msg);
        }

        public void onCancel() {
            Log.d("Qpay", "CANCEL");
        }
    }

    public static QpayListener qpayListener;

    public void setQpayListener(QpayListener listener) {
        qpayListener = listener;
    }
}
