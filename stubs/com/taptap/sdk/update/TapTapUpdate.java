// Stand-in for the TapTap SDK's in-store update check (com.taptap.sdk.update.TapTapUpdate), which no public
// registry serves. There is no TapTap store here, so the player is offered no update: the callback's
// onCancel runs.
package com.taptap.sdk.update;

import android.app.Activity;

public class TapTapUpdate {
    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        callback.onCancel();
    }
}
