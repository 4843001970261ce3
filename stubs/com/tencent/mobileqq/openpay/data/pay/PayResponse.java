package com.tencent.mobileqq.openpay.data.pay;

import android.net.Uri;

/**
 * Stand-in for the QQ wallet SDK's pay answer: read from the callback URI's query, "retCode" (0 paid,
 * -1 cancelled, anything else failed; none reads as FAILED) and "retMsg".
 */
public class PayResponse {
    public static final int PAID = 0;
    public static final int CANCELLED = -1;
    public static final int FAILED = -2;
    public final int retCode;
    public final String retMsg;

    public PayResponse(Uri uri) {
        String code = uri.getQueryParameter("retCode");
        retCode = code == null ? FAILED : Integer.parseInt(code);
        retMsg = uri.getQueryParameter("retMsg");
    }
}
