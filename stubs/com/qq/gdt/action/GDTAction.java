package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GDT ad-action SDK (ads are not rebuilt here): it logs each action.
 */
public class GDTAction {
    static final String TAG = "GDTAction";

    /**
     * Unlike the real SDK, the context and key go unused.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.i(TAG, "init " + userActionSetId);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void logAction(String action) {
        Log.i(TAG, "action " + action);
    }
}
