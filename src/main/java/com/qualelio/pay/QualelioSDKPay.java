/*
 * Builds the pay page URL from an order and opens it in a PayDialog; results flow through the
 * static payResult that ThirdPayMgr's notice methods call. setPayCallback must run before
 * openPayOrder, while a logged-in token is optional.
 */
package com.qualelio.pay;

import android.app.Activity;
import android.net.Uri;

import com.qualelio.taomeesdk.QualelioSDK;
import com.qualelio.taomeesdk.Token;
import com.qualelio.util.WebviewDialog;

/**
 * Opens the pay page for an order. The page (on payServerHost, route "pay/order") gets the order's
 * fields, the game's sign and the player's token, and reports back through PayDialog.
 */
public class QualelioSDKPay {

    /**
     * Also the POST target of MbPayMgr, so changing it moves both the page and balance payments.
     */
    public static String payServerHost = "https://pay.example/v3/";
    /**
     * One static callback for all channels; the last setPayCallback wins.
     */
    public static PayResult payResult;

    private static final QualelioSDKPay instance = new QualelioSDKPay();

    private QualelioSDKPay() {}

    public static QualelioSDKPay getInstance() {
        return instance;
    }

    public void setPayCallback(PayResult result) {
        payResult = result;
    }

    public void openPayOrder(Activity activity, PayOrder order, String sign) {
        Token token = QualelioSDK.getInstance().getUserToken();
        Uri.Builder url = Uri.parse(payServerHost).buildUpon().appendQueryParameter("r", "pay/order");
        // Parameters are appended in this fixed order; with no user logged in the token entry is
        // null.
        String[][] params = {{"appid", order.getAppid()}, {"gameOrderId", order.getGameOrderId()},
                {"productId", order.getProductId()}, {"productName", order.getProductName()},
                {"uid", String.valueOf(order.getUid())}, {"price", String.valueOf(order.getPrice())},
                {"roleId", order.getRoleId()}, {"serverId", order.getServerId()},
                {"additionalDetail", order.getAdditionalDetail()}, {"sign", sign},
                {"token", token == null ? null : token.token}};
        for (String[] param : params) {
            // Null values become empty strings so every key is always present; a missing roleId is
            // sent as "roleId=".
            url.appendQueryParameter(param[0], param[1] == null ? "" : param[1]);
        }
        // The order's uid is the only order field PayDialog receives directly; everything else
        // travels in the URL.
        new PayDialog(activity, WebviewDialog.THEME, order.getUid()).loadPage(url.build().toString());
    }
}
