package com.tencent.tendinsv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the carrier one-key sign-in SDK (sign-in is not rebuilt here). This device has no
 * SIM card, so pre-login and token requests answer NO_SIM, unless a test's own call to
 * answerNextPhoneInfo / answerNextLoginAuth sets the next answer (1022 with the number's JSON for
 * pre-login, 1000 with {"token":..} for the token). Answers come on the main looper.
 */
public class OneKeyLoginManager {
    public static final int NO_SIM = 1023;
    private static final String NO_SIM_RESULT = "{\"message\":\"no SIM card\"}";

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private static Integer phoneInfoCode, loginAuthCode;
    private static String phoneInfoResult, loginAuthResult;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public static void answerNextPhoneInfo(int code, String result) {
        phoneInfoCode = code;
        phoneInfoResult = result;
    }

    public static void answerNextLoginAuth(int code, String result) {
        loginAuthCode = code;
        loginAuthResult = result;
    }

    public void init(Context context, String appId, OneKeyLoginListener listener) {
        if (appId == null || appId.isEmpty()) {
            answer(listener, 1001, "{\"message\":\"appId is empty\"}");
        } else {
            answer(listener, 1000, "{\"message\":\"init ok\"}");
        }
    }

    public void getPhoneInfo(OneKeyLoginListener listener) {
        answer(listener, phoneInfoCode == null ? NO_SIM : phoneInfoCode, phoneInfoCode == null ? NO_SIM_RESULT : phoneInfoResult);
        phoneInfoCode = null;
    }

    public void loginAuth(OneKeyLoginListener listener) {
        answer(listener, loginAuthCode == null ? NO_SIM : loginAuthCode, loginAuthCode == null ? NO_SIM_RESULT : loginAuthResult);
        loginAuthCode = null;
    }

    private static void answer(OneKeyLoginListener listener, int code, String result) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(code, result));
    }
}
