/*
 * Reports a screenshot to Unity as a SCREEN_SHOT_HAPPEN_2 message with result 0 and the image
 * path. It does so only when the broadcast's data path contains "DCIM" and ends in ".png".
 */
package com.qualelio.seerh5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

public class ScreenshotReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        String path = uri.getPath();
        // Both checks are case-sensitive, so a path ending in ".PNG" or ".jpg" sends nothing.
        if (path.contains("DCIM") && path.endsWith(".png")) {
            JSONObject data = new JSONObject();
            data.put("imagePath",path);
            GameAgent.invokeUnity(NativeMessage.parse(OpCode.SCREEN_SHOT_HAPPEN_2, 0, data));
        }
    }
}
