/*
 * Callback contract reporting how a login ended: success with the token, uid and login type, a
 * failure with an Error, or a cancel.
 */
package com.qualelio.login;

import com.qualelio.taomeesdk.Error;

/**
 * What a login ends in, handed to the game's callback (QualelioSDKLogin.setLoginCallback).
 */
public interface LoginResult {
    void onSuccess(String token, String uid, String loginType);

    void onFail(Error error);

    void onCancel();
}
