/*
 * Keeps SDK version facts in a private preferences file of the game context held by QualelioSDK,
 * so that context must be set first. getCurrentSDKVersionCode returns the saved code, or this
 * build's VERSION_CODE when none was saved.
 */
package com.qualelio.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualelio.taomeesdk.BuildConfig;
import com.qualelio.taomeesdk.QualelioSDK;

/**
 * SDK 版本信息的本地保存。
 */
public class TMSDKVersionHandler {

    private static final String VERSION_PREFS = "QUALELIO-SDK-VERSION";

    public static SharedPreferences getSharedPreferences(String name) {
        return QualelioSDK.getInstance().getGameContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getCurrentSDKVersionCode() {
        return getSharedPreferences(VERSION_PREFS).getInt("sdkVersionCode", BuildConfig.VERSION_CODE);
    }

    public static void setPrivacyVersion(String privacyVersion) {
        getSharedPreferences(VERSION_PREFS).edit().putString("privacyVersion", privacyVersion).apply();
    }

    /**
     * Code and name are written in one edit, so they are applied together.
     */
    public static void saveLatestSDKVersion(int versionCode, String versionName) {
        getSharedPreferences(VERSION_PREFS).edit().putInt("sdkVersionCode", versionCode)
                .putString("sdkVersionName", versionName).apply();
    }
}
