/*
 * Covers payment from TMSDKAgent.pay to the 1005 message the game receives. answer opens the pay
 * page for ORDER and hands it an app-scheme URI. next then waits for any new Unity message and
 * returns the latest 1005. check asserts the result and, for failures, the error code, and gives
 * back the message text. WeChat and QQ wallet answers come from building their callback activities
 * with the answer as the intent. The server answers only pay/mbpay, recording its body and
 * replying with mbpayAnswer, and gives 404 to anything else.
 */
package com.qualelio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.qualelio.TestSupport;
import com.qualelio.seerh5.GameActivity;
import com.qualelio.seerh5.TMSDKAgent;
import com.qualelio.taomeesdk.Error.Code;
import com.qualelio.taomeesdk.QualelioSDK;
import com.qualelio.taomeesdk.Token;
import com.qualelio.taomeesdk.TokenManager;
import com.qualelio.tmsdk_unity_bridge.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The order the game passes to pay; its fields reappear as query parameters of the page URL,
     * next to the user's token.
     */
    private static final String ORDER = "{\"gameOrderId\":\"g1\",\"productId\":\"p1\",\"productName\":\"Gems\",\"uid\":7,"
            + "\"price\":600,\"roleId\":12,\"serverId\":3,\"sign\":\"s1\",\"additionalDetail\":\"x\"}";
    private static final String PAGE = "qualelioYOUR_QUALELIO_APP_ID://";
    private GameActivity game;
    private MockWebServer server;
    private String mbpayAnswer;
    private String mbpayBody;

    @Before
    public void start() throws Exception {
        game = TestSupport.startGame();
        server = TestSupport.sdkServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                // The body is form-encoded, so the route shows as r=pay%2Fmbpay.
                if (!body.contains("r=pay%2Fmbpay")) {
                    return new MockResponse().setResponseCode(404);
                }
                mbpayBody = body;
                // mbpayAnswer must be set by the test before an mbpay order is opened.
                return new MockResponse().setBody(mbpayAnswer);
            }
        });
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** The game asks to pay: the page opens on the pay server with the order, its sign and the user's token. */
    @Test
    public void payOpensThePageWithTheOrder() {
        // Clearing first means the only token is tk1 from saveUserToken.
        QualelioSDK.getInstance().clearUserToken();
        TokenManager.saveUserToken(new Token("tk1", "7"));
        TMSDKAgent.pay(ORDER);
        Uri page = Uri.parse(shadowOf(TestSupport.page()).getLastLoadedUrl());
        // Only the base is compared here; parameters are compared one by one below, so their order
        // in the URL does not matter and extra ones are not checked.
        assertEquals(server.url("/").toString(), page.buildUpon().clearQuery().build().toString());
        Uri expected = Uri.parse("?appid=YOUR_QUALELIO_APP_ID&gameOrderId=g1&productId=p1&productName=Gems&uid=7"
                + "&price=600&roleId=12&serverId=3&additionalDetail=x&sign=s1&token=tk1");
        for (String name : expected.getQueryParameterNames()) {
            assertEquals(name, expected.getQueryParameter(name), page.getQueryParameter(name));
        }
    }

    @Test
    public void pageUrisReachTheGame() {
        // A pay URI with a transaction id is a success, with transaction and orderId in json.
        JSONObject paid = answer("pay/?qualelioTransactionId=t1&gameOrderId=g1");
        check(paid, 0, 0);
        assertEquals("t1", paid.getJSONObject("json").getString("transaction"));
        assertEquals("g1", paid.getJSONObject("json").getString("orderId"));
        assertEquals("no money", check(answer("pay/error?message=no%20money"), -1, Code.PAY_FAILED));
        check(answer("order/error?message=bad"), -1, Code.CREATE_ORDER_ERROR);
        // check skips the error code when given 0, as for successes and cancels.
        check(answer("close"), -2, 0);
        // A wechat order for another third_appid is refused with APPID_REQUIRED.
        check(answer("order/?type=wechat&third_appid=other"), -1, Code.APPID_REQUIRED);
    }

    @Test
    public void wechatPayAnswersThroughWXPayEntryActivity() {
        String data = "{\"appid\":\"YOUR_WX_APP_ID\",\"partnerid\":\"1\",\"prepayid\":\"2\",\"noncestr\":\"3\","
                + "\"timestamp\":\"4\",\"package\":\"Sign=WXPay\",\"sign\":\"5\"}";
        // The order fails at once without the app, yet the later WXPayEntryActivity answers still
        // carry t3 and g3.
        check(answer("order/?type=wechat&qualelioTransactionId=t3&gameOrderId=g3&data=" + Uri.encode(data)),
                -1, Code.THIRD_APP_NONINSTALL);
        JSONObject paid = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        check(paid, 0, 0);
        assertEquals("t3", paid.getJSONObject("json").getString("transaction"));
        assertEquals("g3", paid.getJSONObject("json").getString("orderId"));
        // A cancel gives -2 and a communication error gives WECHAT_PAY_FAILED.
        check(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL), -2, 0);
        check(wechatAnswers(BaseResp.ErrCode.ERR_COMM), -1, Code.WECHAT_PAY_FAILED);
    }

    @Test
    public void qpayShowsItsAlertWithoutQQAndTheWalletAnswersThroughTheCallback() {
        String data = "{\"appId\":\"q1\",\"tokenId\":\"tk\",\"pubAcc\":\"\",\"nonce\":\"n\",\"bargainorId\":\"b\",\"sign\":\"s\"}";
        open("order/?type=qpay&qualelioTransactionId=t4&gameOrderId=g4&data=" + Uri.encode(data));
        // The qpay order shows an alert dialog when the QQ app is absent.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // retCode 0 is a success, -1 a cancel and any other value a failure with retMsg as its
        // message.
        JSONObject paid = wallet("retCode=0");
        check(paid, 0, 0);
        assertEquals("t4", paid.getJSONObject("json").getString("transaction"));
        check(wallet("retCode=-1"), -2, 0);
        assertEquals("refused", check(wallet("retCode=5&retMsg=refused"), -1, Code.PAY_FAILED));
    }

    @Test
    public void alipayWithoutNetworkFails() {
        for (String page : new String[] {"H5PayActivity", "PayResultActivity"}) {
            // Both activities must resolve through the app's manifest.
            assertNotNull(page, game.getPackageManager().resolveActivity(new Intent().setClassName(game, "com.alipay.sdk.app." + page), 0));
        }
        // The clock moves 4 s, so this call lands past the 3 s guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4)); // past the SDK's 3 s guard against repeated calls
        String failed = check(answer("order/?type=alipay&qualelioTransactionId=t5&gameOrderId=g5&app_id=2021&biz_content=x&sign=y"),
                -1, Code.PAY_FAILED);
        // The failure message carries the code 4000.
        assertTrue(failed, failed.contains("4000"));
        // An alipay order with only gameOrderId fails with INTERFACE_ERROR.
        check(answer("order/?type=alipay&gameOrderId=g5"), -1, Code.INTERFACE_ERROR);
    }

    @Test
    public void mbpayPaysFromTheBalanceOnThePayServer() {
        mbpayAnswer = "{\"result\":0}";
        JSONObject paid = answer("order/?type=mbpay&qualelioTransactionId=t6&gameOrderId=g6&uuid=u6&data=d6");
        check(paid, 0, 0);
        assertEquals("g6", paid.getJSONObject("json").getString("orderId"));
        // The balance payment posts the page's data, transaction id and uuid to the pay server.
        assertTrue(mbpayBody.contains("data=d6") && mbpayBody.contains("qualelioTransactionId=t6") && mbpayBody.contains("uuid=u6"));
        // A nonzero result turns into PAY_FAILED with err_desc as the message.
        mbpayAnswer = "{\"result\":3,\"err_desc\":\"low balance\"}";
        assertEquals("low balance", check(answer("order/?type=mbpay&qualelioTransactionId=t7&gameOrderId=g7&data=d7"),
                -1, Code.PAY_FAILED));
    }

    /** Opens the pay page for ORDER, as the game does, and hands it uri. */
    private void open(String uri) {
        TMSDKAgent.pay(ORDER);
        assertTrue(TestSupport.openUri(PAGE + uri));
    }

    /** open, then the next message that reaches the game (1005). */
    private JSONObject answer(String uri) {
        // Size is read before opening so any message the page sends counts as new.
        int before = TestSupport.unityMessages().size();
        open(uri);
        return next(before);
    }

    private JSONObject next(int before) {
        // Any new Unity message ends the wait, then the latest 1005 is returned.
        TestSupport.waitFor(() -> TestSupport.unityMessages().size() > before);
        return TestSupport.last(1005);
    }

    /** Checks the result and, for a failure, the error code; gives the message. */
    private static String check(JSONObject message, int result, int errorCode) {
        assertEquals(result, message.getIntValue("result"));
        if (errorCode != 0) {
            // Error codes sit inside json, beside the message returned below.
            assertEquals(errorCode, message.getJSONObject("json").getIntValue("errorCode"));
        }
        return message.getJSONObject("json").getString("message");
    }

    /** WeChat's answer to WXPayEntryActivity. */
    private JSONObject wechatAnswers(int errCode) {
        int before = TestSupport.unityMessages().size();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // setup runs the activity through resume with the response packed into its intent.
        Robolectric.buildActivity(WXPayEntryActivity.class, TestSupport.wechatAnswer(resp)).setup();
        return next(before);
    }

    /** The QQ wallet's answer, sent to the app as the wallet does: resolved through the manifest. */
    private JSONObject wallet(String query) {
        int before = TestSupport.unityMessages().size();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletYOUR_QQ_APP_ID://pay?" + query));
        // The qwallet scheme must route to QpayCallbackActivity through the manifest before the
        // activity is run with that intent.
        assertEquals(QpayCallbackActivity.class.getName(), game.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(QpayCallbackActivity.class, intent).setup();
        return next(before);
    }
}
