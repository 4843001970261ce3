/*
 * Shows a payment web page and turns the custom-scheme URLs that page loads into payment outcomes.
 * loadPage loads the page and registers an interceptor, so each URL the page navigates to goes
 * through _handleScheme. URLs with this app's scheme are sent by authority to _processOrder,
 * _processPay or cancel, and the dialog is then dismissed. Order requests start a payment channel
 * manager for the given type, while error and success reports go to the shared static PayResult.
 */
package com.qualelio.pay;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qualelio.taomeesdk.Error;
import com.qualelio.taomeesdk.Error.Code;
import com.qualelio.taomeesdk.QualelioSDK;
import com.qualelio.util.LogUtil;
import com.qualelio.util.WebviewDialog;

import org.json.JSONObject;

/**
 * Payment page in a web view. The page reports back by loading "qualelio<appId>://<action>/..."
 * URIs, which become PayResult callbacks or start a payment channel.
 */
public class PayDialog extends WebviewDialog {

    /**
     * A static final copy of the reference, taken once when this class is first initialized. If
     * QualelioSDKPay.payResult is reassigned later, this field keeps the earlier object.
     */
    private static final PayResult payResult = QualelioSDKPay.payResult;
    /**
     * Read once per dialog, at construction, and used to build the scheme that _handleScheme
     * accepts.
     */
    private final String appId = QualelioSDK.getInstance().getAppId();
    private final int userid;

    public PayDialog(Activity context, int themeResId, int userid) {
        super(context, themeResId);
        this.userid = userid;
    }

    /**
     * Reports onCancel before the dialog closes. This also runs when the page sends the "close"
     * action.
     */
    @Override
    public void cancel() {
        payResult.onCancel();
        super.cancel();
    }

    /**
     * Hides the back control, starts loading the URL and then installs the interceptor. From then
     * on, every URL the page loads passes through _handleScheme.
     */
    public void loadPage(String url) {
        setBackHidden();
        super.loadWebPage(url);

        super.handleWebviewUrl(new WebviewDialog.WebviewUrlLoadingInterface() {
            @Override
            public boolean catchUri(WebView view, String url) {
                // Returning true tells the web view that the URL was consumed, so it does not
                // navigate there.
                return _handleScheme(url);
            }
        });

    }


    /**
     * Returns true when the URL is consumed. The scheme must equal "qualelio" plus this app's id,
     * e.g. "qualelio123" for app id 123. Any other URL goes to handleOutlinks.
     */
    private boolean _handleScheme(String url) {
        LogUtil.d("QUALELIO-PAY", "handle request: " + url);
        Uri uri = Uri.parse(url);
        String qualelioScheme = "qualelio" + appId;
        if (uri.getScheme().equals(qualelioScheme)) {
            // The action is handled first and the dialog is dismissed afterwards. dismiss does not
            // fire onCancel, so only the "close" action, which calls cancel, reports a cancel.
            _catchJsUri(uri);
            dismiss();
            return true;
        } else {
            return handleOutlinks(url, uri);
        }
    }

    private void _catchJsUri(Uri uri) {
        String authority = uri.getAuthority();
        // An authority other than order, pay or close does nothing, but the caller still dismisses
        // the dialog.
        switch (authority) {

            case "order":
                _processOrder(uri);
                break;
            case "pay":
                _processPay(uri);
                break;
            case "close":
                cancel();
                break;
        }

    }

    /**
     * A path of "/error" reports CREATE_ORDER_ERROR. Any other path starts the channel named by
     * the "type" query value. The "uuid" value is passed on as codeKey, and a type that matches no
     * case does nothing.
     */
    private void _processOrder(Uri uri) {
        if (uri.getPath().equals("/error")) {
            JSONObject errDescription = getErrDescription(uri);
            String errorMsg = uri.getQueryParameter("message");
            payResult.onFail(new Error(Code.CREATE_ORDER_ERROR, errDescription, errorMsg));
        } else {

            // 支付类型
            String type = uri.getQueryParameter("type");
            String qualelioTransactionId = uri.getQueryParameter("qualelioTransactionId");
            String gameOrderId = uri.getQueryParameter("gameOrderId");
            String codeKey = uri.getQueryParameter("uuid");
            String thirdAppId = uri.getQueryParameter("third_appid");

            QualelioSDK qualelioSDK = QualelioSDK.getInstance();
            // A third-party app id from the page that conflicts with the locally configured id
            // stops the order with APPID_REQUIRED.
            if (!checkThirdAppId(type, thirdAppId)) {
                payResult.onFail(new Error(Code.APPID_REQUIRED, null, type + " appid配置不正确!"));
                return;
            }

            switch (type) {
                case "wechat":
                    String data = uri.getQueryParameter("data");
                    WechatPayMgr wechatPayMgr = new WechatPayMgr();
                    wechatPayMgr.setUserid(userid);
                    wechatPayMgr.processOrderRequest(gameActivity, qualelioSDK.getWxAppId(), data, qualelioTransactionId, gameOrderId, codeKey);
                    break;
                case "qpay":
                    String qpayData = uri.getQueryParameter("data");
                    QpayMgr qpayMgr = new QpayMgr();
                    qpayMgr.setUserid(userid);
                    qpayMgr.processOrderRequest(gameActivity, qualelioSDK.getQQAppId(), qpayData, qualelioTransactionId, gameOrderId, codeKey);
                    break;
                case "alipay":
                    String orderStr;
                    try {
                        String encodedQuery = uri.getEncodedQuery();
                        // Alipay gets the raw, still percent-encoded query from the first "app_id"
                        // onward. For example, "type=alipay&uuid=u1&app_id=9&sign=s" yields
                        // "app_id=9&sign=s". A query without "app_id" makes indexOf return -1,
                        // substring then throws, and INTERFACE_ERROR is reported. A query that is
                        // null also ends in that catch.
                        orderStr = encodedQuery.substring(encodedQuery.indexOf("app_id"));
                    } catch (Exception e) {
                        payResult.onFail(new Error(Code.INTERFACE_ERROR, null, "解析错误"));
                        return;
                    }
                    AlipayMgr alipayMgr = new AlipayMgr();
                    alipayMgr.setUserid(userid);
                    // Alipay and mbpay pass an empty app id, unlike wechat and qpay, which pass
                    // ids from the SDK.
                    alipayMgr.processOrderRequest(gameActivity, "", orderStr, qualelioTransactionId, gameOrderId, codeKey);
                    break;
                case "mbpay":
                    String mbData = uri.getQueryParameter("data");
                    MbPayMgr mbpayMgr = new MbPayMgr();
                    mbpayMgr.setUserid(userid);
                    mbpayMgr.processOrderRequest(gameActivity, "", mbData, qualelioTransactionId, gameOrderId, codeKey);
                    break;
            }
        }
    }

    /**
     * A lenient check. It passes when no local id is configured for the type, or when the page
     * sends a null or empty id. Otherwise the ids must match exactly, so local "a1" against page
     * "a2" fails.
     */
    private boolean checkThirdAppId(String type, String appId) {
        QualelioSDK qualelioSDK = QualelioSDK.getInstance();
        String localAppId = qualelioSDK.getThirdAppId(type);
        if (localAppId == null || appId == null || appId.equals("")) {
            return true;
        }
        return TextUtils.equals(localAppId, appId);
    }

    /**
     * A path of "/error" reports PAY_FAILED. Every other path is treated as success, with both ids
     * read from the query and possibly null.
     */
    private void _processPay(Uri uri) {
        if (uri.getPath().equals("/error")) {
            String errorMsg = uri.getQueryParameter("message");
            JSONObject errDescription = getErrDescription(uri);
            payResult.onFail(new Error(Code.PAY_FAILED, errDescription, errorMsg));
        } else {

            String gameOrderId = uri.getQueryParameter("gameOrderId");
            String qualelioTransactionId = uri.getQueryParameter("qualelioTransactionId");
            payResult.onSuccess(qualelioTransactionId, gameOrderId);
        }

    }

}
