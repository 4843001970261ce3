package com.qq.gdt.action;

import android.util.Log;

/**
 * Stand-in for the GDT ad-action SDK's reporting calls: it logs each action with its arguments.
 */
public class ActionUtils {

    public static void onRegister(String method, boolean success) {
        // Only a log line is written; the real SDK reports the action to its servers.
        Log.i(GDTAction.TAG, "REGISTER " + method + " " + success);
    }

    public static void onLogin(String method, boolean success) {
        Log.i(GDTAction.TAG, "LOGIN " + method + " " + success);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String channel, String currency, int value, boolean success) {
        Log.i(GDTAction.TAG, "PURCHASE " + contentType + " " + contentName + " " + contentId + " " + contentNumber
                + " " + channel + " " + currency + " " + value + " " + success);
    }
}
