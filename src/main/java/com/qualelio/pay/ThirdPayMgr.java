/*
 * Base of the pay channels: processOrderRequest records the transaction and game order ids in
 * static fields, then calls the channel's pay. The notice methods forward to
 * QualelioSDKPay.payResult, which must be set first. Only one order's ids are kept at a time,
 * across all channels.
 */
package com.qualelio.pay;

import android.app.Activity;

import com.qualelio.taomeesdk.Error;

/**
 * Base of the pay channels PayDialog starts. The order being paid is kept as the last one, so a
 * channel whose answer comes back later (WeChat, QQ wallet) can report its ids.
 */
public abstract class ThirdPayMgr {

    /**
     * Static, so a new order on any channel replaces them; a channel reading them later reports
     * the latest order.
     */
    private static String lastTransaction;
    private static String lastOrderId;

    protected int userid;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * data is what the page sent for the channel; codeKey is the page's "uuid" for the order.
     */
    public void processOrderRequest(Activity activity, String appId, String data, String qualelioTransactionId,
                                    String gameOrderId, String codeKey) {
        // Set before pay so a channel that reads them during pay sees this order.
        lastTransaction = qualelioTransactionId;
        lastOrderId = gameOrderId;
        pay(activity, appId, data, codeKey);
    }

    protected abstract void pay(Activity activity, String appId, String data, String codeKey);

    public static String getLastTransaction() {
        return lastTransaction;
    }

    public static String getLastOrderId() {
        return lastOrderId;
    }

    public static void noticeBackSucc(String transaction, String orderId) {
        QualelioSDKPay.payResult.onSuccess(transaction, orderId);
    }

    public static void noticeBackCancel() {
        QualelioSDKPay.payResult.onCancel();
    }

    public static void noticeBackFail(Error error) {
        QualelioSDKPay.payResult.onFail(error);
    }
}
