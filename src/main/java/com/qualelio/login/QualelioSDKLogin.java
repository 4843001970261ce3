/*
 * Runs the account login: tmLogin builds the page URL from the stored settings and shows it in a
 * WebviewDialog, and handleScheme turns the page's app-scheme links into results or into the
 * WeChat and phone-number flows. Those flows return through exchangeToken, which posts the
 * third-party credential to loginHost, and every success ends in loginSuccess, which stores the
 * token before calling the game. The singleton keeps activity, scope, window size, channel and
 * login types between calls, so setTad and setAvailableLoginType must run before tmLogin to reach
 * the page. loginResult must be set before any flow starts, as every path calls it directly.
 */
package com.qualelio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;

import com.qualelio.numbersdk.PhoneNumberSdk;
import com.qualelio.taomeesdk.Error;
import com.qualelio.taomeesdk.Error.Code;
import com.qualelio.taomeesdk.QualelioSDK;
import com.qualelio.taomeesdk.Token;
import com.qualelio.taomeesdk.TokenManager;
import com.qualelio.util.LogUtil;
import com.qualelio.util.UrlRequestUtil;
import com.qualelio.util.WebviewDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Login through the account server's page in a WebviewDialog. The page reports by loading
 * "qualelio<appId>://" URIs: login/success?token=&uid=&type=, login/error?message=, wechat,
 * number and close.
 * Account-server answers are {"result":0,"data":{"token":..,"uid":..}} or {"result":n,"err_desc":..}.
 */
public class QualelioSDKLogin {

    /**
     * Base for both the login page URL and the token-exchange POST, so changing it moves both.
     */
    public static String loginHost = "https://account.example/v3/";
    /**
     * One static callback shared by every flow, including WechatLoginMgr; the last
     * setLoginCallback wins.
     */
    public static LoginResult loginResult;

    private static final QualelioSDKLogin instance = new QualelioSDKLogin();

    private Activity gameActivity;
    private String scope;
    private int winSize;
    private String tad;
    private String availableLoginType;

    private QualelioSDKLogin() {}

    public static QualelioSDKLogin getInstance() {
        return instance;
    }

    /**
     * Must run before the page's "number" action is used: it registers the listener that sends a
     * fallback back into tmLogin and a number token into exchangeToken with login type "number".
     */
    public void initial(Activity activity, int winSize) {
        this.gameActivity = activity;
        this.winSize = winSize;
        PhoneNumberSdk phoneNumberSdk = PhoneNumberSdk.getInstance();
        phoneNumberSdk.initSdk(activity);
        phoneNumberSdk.initPnInstance(activity, QualelioSDK.getInstance().getNumberAppId());
        phoneNumberSdk.setPnListener(new PhoneNumberSdk.PhoneNumberListener() {
            @Override
            public void onFail(String info) {
                loginResult.onFail(new Error(Code.LOGIN_FAILED, null, info));
            }

            @Override
            public void onLoginByOtherWay() {
                // Reopens the page with the scope stored by the last tmLogin;
                // QualelioSDKLogin.this.winSize reads the field, which tmLogin may have changed,
                // not the value passed to initial.
                tmLogin(gameActivity, scope, QualelioSDKLogin.this.winSize);
            }

            @Override
            public void onLoginByToken(String token) {
                exchangeToken("Login/number", "token", token, "number");
            }
        });
    }

    // 渠道号
    public void setTad(String tad) {
        this.tad = tad;
    }

    public void setLoginCallback(LoginResult result) {
        loginResult = result;
    }

    // 登录页可用的登录方式
    public void setAvailableLoginType(String type) {
        this.availableLoginType = type;
    }

    /**
     * Stores activity, scope and window size so the number flow's fallback can reopen the page
     * with the same values.
     */
    public void tmLogin(Activity activity, String scope, int winSize) {
        this.gameActivity = activity;
        this.scope = scope;
        this.winSize = winSize;
        Uri.Builder url = Uri.parse(loginHost).buildUpon()
                .appendQueryParameter("r", "Login/index")
                .appendQueryParameter("appid", QualelioSDK.getInstance().getAppId())
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("win_size", String.valueOf(winSize));
        // tad and login_type are appended only when set, so an unset value is left out of the URL
        // rather than sent empty.
        if (tad != null) {
            url.appendQueryParameter("tad", tad);
        }
        if (availableLoginType != null) {
            url.appendQueryParameter("login_type", availableLoginType);
        }
        WebviewDialog dialog = new WebviewDialog(activity, WebviewDialog.THEME) {
            @Override
            public void cancel() {
                // The back key cancels the login, as the page's "close" action does.
                loginResult.onCancel();
                super.cancel();
            }
        };
        dialog.setBackHidden();
        // Every link the page loads goes through handleScheme; the result is true for app-scheme
        // links, otherwise whatever handleOutlinks returns.
        dialog.handleWebviewUrl((view, link) -> handleScheme(dialog, link));
        dialog.loadWebPage(url.toString());
    }

    private boolean handleScheme(WebviewDialog dialog, String url) {
        LogUtil.d("QUALELIO-LOGIN", "handle request: " + url);
        Uri uri = Uri.parse(url);
        if (!("qualelio" + QualelioSDK.getInstance().getAppId()).equals(uri.getScheme())) {
            return dialog.handleOutlinks(url, uri);
        }
        // Closed with dismiss rather than the overridden cancel, so this path reports a cancel
        // only through the "close" case below; an authority not listed in the switch closes the
        // dialog without any callback.
        dialog.dismiss();
        switch (uri.getAuthority()) {
            case "login":
                // Any login path other than /error counts as success, with token, uid and type
                // read from the query; a missing one is passed as null.
                if ("/error".equals(uri.getPath())) {
                    loginResult.onFail(new Error(Code.LOGIN_FAILED, dialog.getErrDescription(uri), uri.getQueryParameter("message")));
                } else {
                    loginSuccess(uri.getQueryParameter("token"), uri.getQueryParameter("uid"), uri.getQueryParameter("type"));
                }
                break;
            case "wechat":
                // The outcome comes later, when WXEntryActivity hands the code to
                // WechatLoginMgr.gotoAuthorization.
                WechatLoginMgr.sendAuthRequest();
                break;
            case "number":
                // 1022 opens PhoneNumberLoginActivity, whose result comes to the listener set in initial
                PhoneNumberSdk.getInstance().preLogin((code, data) ->
                        loginResult.onFail(new Error(Code.LOGIN_FAILED, null, "本机号码登录失败: " + code)));
                break;
            case "close":
                // The page's close reports the same cancel as the back key.
                loginResult.onCancel();
                break;
        }
        return true;
    }

    /**
     * Trades a third-party credential (key=value) with the account server for the account token.
     */
    void exchangeToken(String r, String key, String value, final String loginType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("r", r);
        params.put("appid", QualelioSDK.getInstance().getAppId());
        // tad is put even when setTad was never called, as a null value.
        params.put("tad", tad);
        params.put(key, value);
        new UrlRequestUtil() {
            @Override
            public void runOnUiThread(JSONObject json, Exception err) {
                if (err != null) {
                    loginResult.onFail(new Error(Code.NETWORK_ERROR, null, err.getMessage()));
                    return;
                }
                String token, uid;
                try {
                    // {"result":3,"err_desc":"x"} reports LOGIN_FAILED with "x"; a missing result
                    // makes getInt throw into the INTERFACE_ERROR branch.
                    if (json.getInt("result") != 0) {
                        loginResult.onFail(new Error(Code.LOGIN_FAILED, json, json.optString("err_desc")));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    token = data.getString("token");
                    uid = data.getString("uid");
                } catch (Exception e) {
                    loginResult.onFail(new Error(Code.INTERFACE_ERROR, json, e.getMessage()));
                    return;
                }
                // Kept outside the try so an exception thrown from the game's onSuccess is not
                // reported as an INTERFACE_ERROR failure.
                loginSuccess(token, uid, loginType);
            }
        }.postAsyncRequest(loginHost, params);
    }

    /**
     * Saves the token, hands it to QualelioSDK and records the login before calling the game, so
     * the game's onSuccess already finds the token stored.
     */
    private void loginSuccess(String token, String uid, String loginType) {
        Token userToken = new Token(token, uid);
        TokenManager.saveUserToken(userToken);
        QualelioSDK qualelioSDK = QualelioSDK.getInstance();
        // also asks the remaining play time (anti-addiction)
        qualelioSDK.setUserToken(userToken);
        qualelioSDK.addUserLoginRecord();
        loginResult.onSuccess(token, uid, loginType);
    }

    /**
     * A logout record is added only when a token is held, but the token is cleared every time.
     */
    public void logout() {
        QualelioSDK qualelioSDK = QualelioSDK.getInstance();
        if (qualelioSDK.getUserToken() != null) {
            qualelioSDK.addUserLogoutRecord();
        }
        qualelioSDK.clearUserToken();
    }

    // 切换账号：登出当前账号，游戏随后重新登录
    public void switchAccount() {
        logout();
    }

    // 防沉迷：游戏时间已用完
    public void antiAddiction() {
        // Uses the activity stored by initial or tmLogin, so it must run after one of them.
        new AlertDialog.Builder(gameActivity)
                .setTitle("防沉迷提示")
                .setMessage("您今日的游戏时间已用完，请注意休息。")
                .setPositiveButton("确定", null)
                .show();
    }
}
