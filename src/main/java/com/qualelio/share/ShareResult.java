/*
 * Callback contract for a share: success, failure with an Error, or cancel.
 */
package com.qualelio.share;

import com.qualelio.taomeesdk.Error;

/**
 * What a share ends in, handed to the game's callback (QualelioSDKShare.setShareCallback).
 */
public interface ShareResult {
    void onSuccess();

    void onFail(Error error);

    void onCancel();
}
