/*
 * Wraps a one-key login manager behind an eagerly created singleton and a static listener shared
 * with PhoneNumberLoginActivity. A host calls initSdk with its activity, initPnInstance with an
 * app id, optionally setPnListener, and then preLogin. A successful phone-info lookup opens
 * PhoneNumberLoginActivity with the raw result, and that activity later calls getPnToken and
 * reports to pnListener. initSdk has to run before preLogin can open the page, because the page is
 * started from the stored activity.
 */
package com.qualelio.numbersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tendinsv.OneKeyLoginManager;

public class PhoneNumberSdk {

    private final String LOG_TAG = "PHONE_NUMBER_LOGIN";
    private static final PhoneNumberSdk instance = new PhoneNumberSdk();
    /**
     * Set by initSdk and used to start the login page. It stays null until initSdk is called.
     */
    private Activity gameActivity;

    /**
     * The default listener has no-op methods, so the login activity can call it even when the host
     * never sets one. setPnListener replaces it for every later call.
     */
    public static PhoneNumberListener pnListener = new PhoneNumberListener();

    private PhoneNumberSdk() {
    }

    public static PhoneNumberSdk getInstance() {
        return instance;
    }

    // sdk初始化
    public void initSdk(Activity activity) {
        this.gameActivity = activity;
    }

    // 本机号码一键登录实例化
    public void initPnInstance(Context context, String appid) {
        // The initialization result is only logged. Callers get no callback, and preLogin does not
        // wait for it.
        OneKeyLoginManager.getInstance().init(context, appid, (code, result) -> {
            Log.d(LOG_TAG, "本机号码一键登录初始化: " + code + ", result: " + result);
        });
    }

    // 本机号码一键登录回调
    public void setPnListener(PhoneNumberListener pnLis) {
        pnListener = pnLis;
    }

    // 获取数据
    public void preLogin(PhoneNumberPreLoginHandler handler) {
        OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> {
            // Only code 1022 opens the login page with the raw result. Any other code goes to
            // handler.onFail, and the handler never receives a success callback.
            if (1022 == code) {
                openPhoneNumberPage(result);
            } else {
                handler.onFail(code, result);
            }
        });
    }

    // 跳转授权页面
    protected void openPhoneNumberPage(String preLoginData) {
        Intent intent = new Intent(gameActivity, PhoneNumberLoginActivity.class);
        intent.putExtra("result", preLoginData);
        gameActivity.startActivity(intent);
    }

    protected void getPnToken(PhoneNumberTokenHandler handler) {
        OneKeyLoginManager.getInstance().loginAuth((code, result) -> {
            Log.d(LOG_TAG, "本机号码一键登录获取token：" + code + "," + result);

            // Only code 1000 counts as success. The raw result string is passed on for the
            // activity to parse for its token.
            if (code == 1000) {
                handler.onSuccess(result);
            } else {
                handler.onFail(code, result);
            }
        });
    }

    public static class PhoneNumberListener {
        public void onFail(String info) {
            return;
        }

        public void onLoginByOtherWay() {
            return;
        }

        public void onLoginByToken(String token) {
            return;
        }
    }

    public interface PhoneNumberPreLoginHandler {
        void onFail(int code, String data);
    }

    public interface PhoneNumberTokenHandler {
        void onSuccess(String data);
        void onFail(int code, String data);
    }
}
