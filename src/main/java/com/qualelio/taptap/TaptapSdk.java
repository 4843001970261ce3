/*
 * Process-wide holder of a TapTap init flag: initSdk sets the flag and logs the client id, and
 * hasInited reports whether initSdk has run.
 */
package com.qualelio.taptap;

import android.content.Context;

import com.qualelio.util.LogUtil;

/**
 * TapTap set-up: initialised once with the game's client id and token.
 */
public class TaptapSdk {
    private static final TaptapSdk instance = new TaptapSdk();
    private boolean inited;

    /**
     * The private constructor makes the instance from getInstance the only one.
     */
    private TaptapSdk() {}

    public static TaptapSdk getInstance() {
        return instance;
    }

    public boolean hasInited() {
        return inited;
    }

    public void initSdk(Context context, String clientId, String clientToken) {
        inited = true;
        LogUtil.d("TapTap init, client id " + clientId);
    }
}
