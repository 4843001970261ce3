/*
 * Gates debug logging: both d overloads go through the two-argument form, which writes to Log.d
 * only while DEBUG_MODE is true. The one-argument form uses the SDK tag.
 */
package com.qualelio.util;

import android.util.Log;

/**
 * SDK log: lines are written only while DEBUG_MODE is on (QualelioSDK.setDebug).
 */
public class LogUtil {
    private static final String TAG = "QUALELIO-SDK";
    public static boolean DEBUG_MODE = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }
}
