/*
 * Lazily creates the one WeChat API handle on the first getInstance and stores it in the static
 * iwxapi, which stays null until then. QualelioSDK's game context and WeChat app id must be set
 * beforehand.
 */
package com.qualelio.wechatsdk;

import com.qualelio.taomeesdk.QualelioSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The one WeChat API handle, registered with QualelioSDK's WeChat app id.
 */
public class WechatSdk {
    private static WechatSdk instance;
    public static IWXAPI iwxapi;

    private WechatSdk() {
        QualelioSDK sdk = QualelioSDK.getInstance();
        // The true argument asks the WeChat SDK to check the app signature.
        iwxapi = WXAPIFactory.createWXAPI(sdk.getGameContext(), sdk.getWxAppId(), true);
        iwxapi.registerApp(sdk.getWxAppId());
    }

    public static synchronized WechatSdk getInstance() {
        if (instance == null) {
            instance = new WechatSdk();
        }
        return instance;
    }
}
