package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Stand-in for the QQ wallet SDK's API handle (IOpenApi). It only asks mobile QQ to pay: nothing is
 * paid here. The wallet's answer comes back later as an intent to the app's "qwallet" + app id scheme.
 */
public class IOpenApi {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final Context context;
    private final String appId;

    IOpenApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** True only when mobile QQ is installed. */
    public boolean isMobileQQSupportApi(String api) {
        try {
            // The api name is ignored; the real SDK also checks that QQ's version supports that
            // api.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts mobile QQ with the order; false when QQ is missing. */
    public boolean execApi(PayApi api) {
        if (!isMobileQQSupportApi("pay")) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("qqpay").authority("pay")
                .appendQueryParameter("appId", api.appId)
                .appendQueryParameter("serialNumber", api.serialNumber)
                .appendQueryParameter("callbackScheme", api.callbackScheme)
                .appendQueryParameter("tokenId", api.tokenId)
                .appendQueryParameter("pubAcc", api.pubAcc)
                .appendQueryParameter("nonce", api.nonce)
                .appendQueryParameter("timeStamp", String.valueOf(api.timeStamp))
                .appendQueryParameter("bargainorId", api.bargainorId)
                .appendQueryParameter("sig", api.sig)
                .appendQueryParameter("sigType", api.sigType).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(QQ_PACKAGE));
        return true;
    }

    /** Reads the wallet's answer from an intent to "qwallet" + app id; false for any other intent. */
    public boolean handleIntent(Intent intent, OpenApiListener listener) {
        Uri uri = intent.getData();
        if (uri == null || !("qwallet" + appId).equals(uri.getScheme())) {
            return false;
        }
        listener.onOpenResponse(new PayResponse(uri));
        return true;
    }
}
