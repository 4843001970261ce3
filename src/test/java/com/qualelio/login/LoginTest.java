/*
 * Runs the SDK's login flows end to end under Robolectric. The game calls TMSDKAgent, the tests
 * drive the login page by opening app-scheme URIs through TestSupport.openUri, and results reach
 * the game as 1001 messages, which login reads in order. A dispatcher on the account server
 * records each request's decoded query in calls. It answers by the request's r value from answers,
 * or else with a success carrying token t9 and uid 9. sent polls calls until one request holds
 * every given fragment, so server side effects are checked without relying on their order.
 */
package com.qualelio.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualelio.TestSupport;
import com.qualelio.numbersdk.PhoneNumberLoginActivity;
import com.qualelio.numbersdk.ProtocolActivity;
import com.qualelio.numbersdk.R;
import com.qualelio.seerh5.GameActivity;
import com.qualelio.seerh5.TMSDKAgent;
import com.qualelio.taomeesdk.Error;
import com.qualelio.taomeesdk.QualelioSDK;
import com.qualelio.taomeesdk.TokenManager;
import com.qualelio.tmsdk_unity_bridge.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tendinsv.OneKeyLoginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Prefix of every URI the page opens back into the app; tests append a path such as
     * login/success or close.
     */
    private static final String APP = "qualelioYOUR_QUALELIO_APP_ID://";
    /**
     * Ends in token=t so tests append a digit and uid: OK + "1&uid=7" logs in with token t1 and
     * uid 7.
     */
    private static final String OK = "login/success?type=account&token=t";
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private GameActivity game;
    private MockWebServer server;
    /**
     * Count of 1001 messages already consumed by login in this test.
     */
    private int seen;

    @Before
    public void startGame() throws Exception {
        game = TestSupport.startGame();
        server = TestSupport.sdkServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                // Routes and fields travel in the form body, so it is joined to the path as a
                // query: path / with body r=Login%2Fwechat&code=c1 gives the decoded query
                // r=Login/wechat&code=c1, which is what calls holds and sent matches.
                HttpUrl url = HttpUrl.get("http://h" + request.getPath() + (body.isEmpty() ? "" : "?" + body));
                calls.add(url.query());
                // A test overrides one route by putting its r value in answers; every other route
                // gets the default success.
                return new MockResponse().setBody(answers.getOrDefault(url.queryParameter("r"),
                        "{\"result\":0,\"data\":{\"token\":\"t9\",\"uid\":\"9\"}}"));
            }
        });
    }

    @Test
    public void loginPageSuccessReachesTheGame() {
        TMSDKAgent.setLoginType("wechat,number");
        TMSDKAgent.login();
        // The URL is decoded first so the comma lists match as written.
        assertTrue(has(Uri.decode(shadowOf(TestSupport.page()).getLastLoadedUrl()), server.url("/") + "?r=Login/index",
                "appid=YOUR_QUALELIO_APP_ID", "scope=userinfo,age,setreal", "tad=qualelio", "login_type=wechat,number"));
        assertTrue(TestSupport.openUri(APP + OK + "1&uid=7"));
        JSONObject data = login(0);
        // Token and uid come from the success URI, not from the server default t9.
        assertEquals("t1 7 account", data.getString("token") + " " + data.getString("uid") + " " + data.getString("loginType"));
        assertEquals("t1", TokenManager.getCachedUserToken().token);
        // After a login the SDK asks for the remaining play time and records the login, both with
        // the new token.
        sent("r=Token/getRemainingTime", "token=t1", "uid=7");
        sent("r=statistics/addLoginoutRecord", "token=t1", "login_time=");
    }

    @Test
    public void wechatCodeIsTradedForToken() {
        // ERR_OK with code c1 makes the SDK post the code to Login/wechat, so the token it keeps
        // is the server's t9.
        wechat(BaseResp.ErrCode.ERR_OK, "c1");
        assertEquals("wechat", login(0).getString("loginType"));
        sent("r=Login/wechat", "code=c1", "tad=qualelio");
        assertEquals("t9", QualelioSDK.getInstance().getUserToken().token);
    }

    @Test
    public void phoneNumberLogin() {
        TMSDKAgent.login();
        Dialog loginPage = ShadowDialog.getLatestDialog();
        PhoneNumberLoginActivity numberPage = numberPage();
        // Masked number and carrier label both come from the phone info queued in numberPage.
        assertEquals("138****0000(中国移动)", text(numberPage, R.id.phone_number_tv_per_code) + text(numberPage, R.id.phone_number_carrier_text));
        numberPage.findViewById(R.id.phone_number_privacy_carrier).performClick();
        Intent protocol = shadowOf(numberPage).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName() + "认证条款" + server.url("/p"), protocol.getComponent().getClassName()
                + protocol.getStringExtra("protocolName") + protocol.getStringExtra("protocolUrl"));
        // Choosing another way closes the number page and opens a new login dialog, not the
        // earlier one.
        numberPage.findViewById(R.id.phone_number_tv_other_login_way).performClick();
        assertTrue(numberPage.isFinishing());
        assertNotSame(loginPage, ShadowDialog.getLatestDialog());
        numberPage = numberPage();
        // Before the terms are ticked, one-key login only shows a toast and sends no 1001.
        numberPage.findViewById(R.id.phone_number_bt_one_key_login).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(TestSupport.messages(1001).isEmpty());
        numberPage.findViewById(R.id.phone_number_privacy_checkbox_rootlayout).performClick();
        // The auth answer is queued before the tap, so the SDK gets code 1000 with token pn1 and
        // posts it to Login/number.
        OneKeyLoginManager.answerNextLoginAuth(1000, "{\"token\":\"pn1\"}");
        numberPage.findViewById(R.id.phone_number_bt_one_key_login).performClick();
        assertEquals("number", login(0).getString("loginType"));
        sent("r=Login/number", "token=pn1");
    }

    /** On a landscape phone the page's window (winSize 1) holds every view whole, and none overlaps another. */
    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneNumberPageFitsItsWindow() {
        TMSDKAgent.login();
        PhoneNumberLoginActivity numberPage = numberPage();
        // The decor view's size gives the window bounds, and each box below is taken in window
        // coordinates so they compare directly.
        View window = numberPage.getWindow().getDecorView();
        List<Rect> placed = new ArrayList<>();
        // Each new box is compared with all boxes placed before it, so every pair is checked once.
        for (int id : new int[] {R.id.phone_number_close, R.id.phone_number_tv_per_code, R.id.phone_number_carrier_text,
                R.id.phone_number_bt_one_key_login, R.id.phone_number_tv_other_login_way, R.id.phone_number_privacy_checkbox_rootlayout,
                R.id.phone_number_privacy_carrier, R.id.phone_number_privacy_protect, R.id.phone_number_privacy_service}) {
            View view = numberPage.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect box = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            assertTrue(box.toString(), new Rect(0, 0, window.getWidth(), window.getHeight()).contains(box));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // A TextView must also be tall enough for its laid-out text plus padding, so no
                // line is cut off.
                assertTrue(box.toString(), text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom() <= box.height());
            }
            assertFalse(box.toString(), placed.stream().anyMatch(other -> Rect.intersects(box, other)));
            placed.add(box);
        }
    }

    @Test
    public void logoutAndSwitchAccountClearTheToken() {
        page(OK + "1&uid=7");
        login(0);
        // Logout posts a logout record for uid 7 and drops the token; the next login's t2 then
        // appears in the personal page URL.
        TMSDKAgent.logout();
        sent("r=statistics/addLoginoutRecord", "uid=7", "logout_time=");
        assertNull(QualelioSDK.getInstance().getUserToken());
        page(OK + "2&uid=8");
        login(0);
        TMSDKAgent.personal();
        assertTrue(shadowOf(TestSupport.page()).getLastLoadedUrl().contains("token=t2"));
        // switchAccount from the page logs out uid 8 and asks the game to reload with
        // RELOAD_MAIN_GAME.
        assertTrue(TestSupport.openUri(APP + "switchAccount"));
        assertNull(QualelioSDK.getInstance().getUserToken());
        sent("uid=8", "logout_time=");
        assertTrue(TestSupport.unityMessages().contains("RELOAD_MAIN_GAME"));
    }

    @Test
    public void kickOffAtOnceOrWhenTheTimerRunsOut() {
        // A remaining time of 0 kicks off at once: a 1003 with result 0, an alert and a logout of
        // uid 7.
        answers.put("Token/getRemainingTime", "{\"result\":0,\"data\":\"0\"}");
        page(OK + "1&uid=7");
        assertEquals(0, TestSupport.await(1003).getIntValue("result"));
        assertEquals("您今日的游戏时间已用完，请注意休息。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        sent("uid=7", "logout_time=");
        assertNull(QualelioSDK.getInstance().getUserToken());
        answers.put("Token/getRemainingTime", "{\"result\":0,\"data\":\"60\"}");
        page(OK + "2&uid=8");
        // With 60 s left a timer starts; the log line shows it started before the clock is moved.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("QUALELIO-SDK").stream().anyMatch(l -> l.msg.contains("剩余游戏时间: 60")));
        // After 59 s only the first 1003 exists; one more second fires the timer and makes two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, TestSupport.messages(1003).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, TestSupport.messages(1003).size());
    }

    @Test
    public void backgroundAndFrontAreRecorded() {
        page(OK + "1&uid=7");
        login(0);
        sent("login_time=");
        // Stopping the game records a logout; clearing calls ensures the login record checked
        // after the restart is a new request.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
        sent("uid=7", "logout_time=");
        calls.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        sent("token=t1", "login_time=");
    }

    @Test
    public void failuresAndCancelsReachTheGame() {
        // An error URI passes its decoded message to the game with result -1.
        page("login/error?message=bad%20pw");
        assertEquals("bad pw", login(-1).getString("message"));
        // close is a cancel, -2.
        page("close");
        login(-2);
        // Choosing wechat with the app absent fails with THIRD_APP_NONINSTALL.
        page("wechat");
        assertEquals(Error.Code.THIRD_APP_NONINSTALL, login(-1).getIntValue("errorCode"));
        // A failing Login/wechat answer passes its err_desc on as the message.
        answers.put("Login/wechat", "{\"result\":1,\"err_desc\":\"expired\"}");
        wechat(BaseResp.ErrCode.ERR_OK, "c2");
        assertEquals("expired", login(-1).getString("message"));
        // A user cancel and a denied auth both reach the game as -2.
        wechat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        login(-2);
        wechat(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        login(-2);
        // With no phone info queued in this test, the number URI ends in -1.
        page("number");
        login(-1);
    }

    // the login page as the game opens it, loading APP + uri
    private void page(String uri) {
        TMSDKAgent.login();
        assertTrue(TestSupport.openUri(APP + uri));
    }

    // the page's number URI, the one-key stand-in giving a number
    private PhoneNumberLoginActivity numberPage() {
        // protocolUrl points at this server so the privacy link's intent can be compared in full.
        OneKeyLoginManager.answerNextPhoneInfo(1022, "{\"number\":\"138****0000\",\"telecom\":\"CMCC\",\"protocolName\":\"认证条款\",\"protocolUrl\":\"" + server.url("/p") + "\"}");
        assertTrue(TestSupport.openUri(APP + "number"));
        // The activity is built from the intent the game started, so it gets the extras the SDK
        // put in.
        return Robolectric.buildActivity(PhoneNumberLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    // WeChat's answer to WXEntryActivity, as the OpenSDK's intent
    private void wechat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // setup runs WXEntryActivity through resume with the response packed into its intent, so
        // its handler runs as it would on WeChat's callback.
        Robolectric.buildActivity(WXEntryActivity.class, TestSupport.wechatAnswer(resp)).setup();
    }

    private static String text(PhoneNumberLoginActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    // the next 1001 that reached the game: status checked, data returned
    private JSONObject login(int result) {
        // seen advances once per call, so successive calls read successive messages; the failures
        // test reads entries 0 to 6 in order.
        TestSupport.waitFor(() -> TestSupport.messages(1001).size() > seen);
        JSONObject message = TestSupport.messages(1001).get(seen++);
        assertEquals(result, message.getIntValue("result"));
        // data is a JSON string inside the message and is parsed on its own.
        return JSON.parseObject(message.getString("data"));
    }

    // waits for a request to the account server holding all parts
    private void sent(String... parts) {
        TestSupport.waitFor(() -> calls.stream().anyMatch(q -> has(q, parts)));
    }

    private static boolean has(String text, String... parts) {
        // Plain substring checks, so a fragment such as login_time= matches whatever time follows
        // it.
        return Arrays.stream(parts).allMatch(text::contains);
    }
}
