/*
 * Reads, writes and wipes the token under two keys in a private preferences file. The file is
 * opened through QualelioSDK's game context, which must be set before any call.
 */
package com.qualelio.taomeesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in token in SharedPreferences, so it outlives the process.
 */
public class TokenManager {
    private static final String PREFS = "QUALELIO-SDK-TOKEN";

    private static SharedPreferences prefs() {
        return QualelioSDK.getInstance().getGameContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Token getCachedUserToken() {
        SharedPreferences sp = prefs();
        String token = sp.getString("token", null);
        // A missing token string means no user, even if a user id is still stored; userId may come
        // back null.
        return token == null ? null : new Token(token, sp.getString("userId", null));
    }

    public static void saveUserToken(Token token) {
        prefs().edit().putString("token", token.token).putString("userId", token.userId).apply();
    }

    public static void clearCachedUserToken() {
        // clear wipes the whole file, both keys; apply writes in the background.
        prefs().edit().clear().apply();
    }
}
