package com.tencent.mobileqq.openpay.api;

import android.content.Context;

/**
 * Stand-in for the QQ wallet SDK's OpenApiFactory (not served from any public repository): hands out
 * the API handle for an app id.
 */
public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi(context, appId);
    }
}
