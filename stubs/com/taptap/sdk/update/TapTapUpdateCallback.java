// Stand-in for the TapTap SDK's update callback (com.taptap.sdk.update.TapTapUpdateCallback), which no
// public registry serves: only what TMSDKAgent.TapTapUpdate uses.
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
