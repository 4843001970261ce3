/*
 * Tests image sharing from TMSDKAgent to each target app under Robolectric. Before each test a
 * 300x200 PNG is written under DCIM and its path kept in image. install registers an activity so a
 * package counts as installed. result runs a call, drains the main looper and returns the result
 * of the latest message with the given opCode: 1006 for shares, 1008 for the second Taptap call,
 * 1007 for the update and 2002 for a scanned image. Each test checks the intent the SDK starts and
 * then feeds back that app's answer.
 */
package com.qualelio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.qualelio.TestSupport;
import com.qualelio.seerh5.GameActivity;
import com.qualelio.seerh5.TMSDKAgent;
import com.qualelio.taptap.TaptapSdk;
import com.qualelio.tmsdk_unity_bridge.wxapi.WXEntryActivity;
import com.qualelio.wechatsdk.WechatSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


import java.io.File;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private GameActivity game;
    private String image;

    @Before
    public void startWithScreenshot() throws Exception {
        game = TestSupport.startGame();
        // A real PNG is needed: the wechat test checks a non-empty thumbnail and the send test
        // opens the image through the provider.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getPath();
    }

    private void install(String packageName) {
        // Any activity in the package makes the package manager report it installed.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, packageName + ".Share"));
    }

    /** Runs a call as the game does; the result of the message with opCode it led to. */
    private int result(int opCode, Runnable call) {
        ShadowLog.clear();
        call.run();
        // Idling runs the posted callbacks, so the message exists before last reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.last(opCode).getIntValue("result");
    }

    @Test
    public void sharesToAppsNotInstalledFailAndTheImageIsScanned() throws Exception {
        List<Runnable> calls = Arrays.asList(() -> TMSDKAgent.shareImgToWechat(image, "hi"),
                () -> TMSDKAgent.shareImgToWechatMoments(image, "hi"), () -> TMSDKAgent.shareImgToQQ(image, "hi"),
                () -> TMSDKAgent.shareImgToQQSpace(image, "hi"), () -> TMSDKAgent.shareImgToWeibo(image, "hi"),
                () -> TMSDKAgent.shareImgToXHS(image, "hi"), () -> TMSDKAgent.ShareImgToDouyin(image, "hi", false),
                () -> TMSDKAgent.ShareImgToTaptap(image, "t", "hi", "1", "2"));
        for (Runnable call : calls) {
            // With no target installed every share fails with -1 and error code 301.
            assertEquals(-1, result(1006, call));
            assertEquals(301, TestSupport.last(1006).getJSONObject("json").getIntValue("errorCode"));
        }
        // Robolectric drops the data filters of manifest receivers, so each scan broadcast is handed to
        // the receivers the package manager resolves for it, as Android would.
        List<Intent> scans = shadowOf(game.getApplication()).getBroadcastIntents();
        // Each failed share still broadcasts one scan of the image, one per call.
        assertEquals(calls.size(), scans.size());
        for (Intent scan : scans) {
            assertEquals(Uri.fromFile(new File(image)), scan.getData());
            for (ResolveInfo receiver : game.getPackageManager().queryBroadcastReceivers(scan, 0)) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(game, scan);
            }
        }
        // Scan receivers report the image path in a 2002 message.
        assertEquals(image, TestSupport.last(2002).getJSONObject("json").getString("imagePath"));
        // Douyin with its flag true gives -10 when the app is missing, unlike -1 with false.
        assertEquals(-10, result(1006, () -> TMSDKAgent.ShareImgToDouyin(image, "hi", true)));
        // ShareImgToTaptap1 reports 0 on 1008 when Taptap is absent.
        assertEquals(0, result(1008, () -> TMSDKAgent.ShareImgToTaptap1(image, "t", "hi", "1", "2")));
    }

    @Test
    public void wechatGetsAnImageMessageAndAnswersThroughItsEntryActivity() {
        install("com.tencent.mm");
        WechatSdk.getInstance();
        // The installed stand-in app has no WeChat certificate, so the SDK's signature check is off.
        WechatSdk.iwxapi = WXAPIFactory.createWXAPI(game, "YOUR_WX_APP_ID", false);
        // scene 0 goes through shareImgToWechat and 1 through the moments call; the request read
        // back from the started intent must carry that scene.
        for (int scene = 0; scene < 2; scene++) {
            if (scene == 0) {
                TMSDKAgent.shareImgToWechat(image, "hi");
            } else {
                TMSDKAgent.shareImgToWechatMoments(image, "hi");
            }
            Intent sent = shadowOf(game).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
            assertEquals(scene, req.scene);
            assertEquals(image, ((WXImageObject) req.message.mediaObject).imagePath);
            assertEquals("hi", req.message.description);
            assertTrue(req.message.thumbData.length > 0);
        }
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // onResp is called directly: ERR_OK reports 1 and a cancel 0.
        assertEquals(1, result(1006, () -> entry.onResp(resp)));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals(0, result(1006, () -> entry.onResp(resp)));
    }

    @Test
    public void sendAppsGetAReadableImageAndAnswerAsActivityResult() throws Exception {
        // QQ appears twice since both QQ calls target its package; targets match calls by index.
        String[] targets = {"com.tencent.mobileqq", "com.tencent.mobileqq", "com.xingin.xhs", "com.ss.android.ugc.aweme"};
        List<Runnable> calls = Arrays.asList(() -> TMSDKAgent.shareImgToQQ(image, "hi"),
                () -> TMSDKAgent.shareImgToQQSpace(image, "hi"), () -> TMSDKAgent.shareImgToXHS(image, "hi"),
                () -> TMSDKAgent.ShareImgToDouyin(image, "hi", true));
        for (String target : targets) {
            install(target);
        }
        for (int i = 0; i < targets.length; i++) {
            calls.get(i).run();
            Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(targets[i], sent.getPackage());
            assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.qualelio.seer.mobile.fileprovider", uri.getAuthority());
            // The image goes as a content URI from the app's file provider with read permission,
            // and it must open.
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertNotNull(game.getContentResolver().openInputStream(uri));
            // Even indexes answer RESULT_OK and expect 1, odd ones cancel and expect 0: i=1 gives
            // RESULT_CANCELED and 1 - 1 = 0.
            int code = i % 2 == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            assertEquals(1 - i % 2, result(1006, () -> shadowOf(game).receiveResult(sent, code, null)));
        }
    }

    @Test
    public void weiboSharesThroughItsSdkAndReportsItsAnswer() {
        // A service answering the sdkidentity action makes the weibo app look installed to its
        // SDK.
        ComponentName service = new ComponentName("com.sina.weibo", "com.sina.weibo.SdkService");
        IntentFilter identity = new IntentFilter("com.sina.weibo.action.sdkidentity");
        identity.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(game.getPackageManager()).addIntentFilterForService(service, identity);
        // Weibo error codes 0, 1 and 2 map to results 1, 0 and -2.
        int[] expected = {1, 0, -2};
        for (int errCode = 0; errCode < 3; errCode++) {
            SystemClock.sleep(5000); // the SDK takes one share per 5 s
            TMSDKAgent.shareImgToWeibo(image, "hi");
            ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
            WeiboMultiMessage message = new WeiboMultiMessage();
            message.readFromBundle(sent.intent.getExtras());
            assertEquals(image, message.imageObject.imagePath);
            assertEquals("hi", message.textObject.text);
            // The SDK reads its answer from the _weibo_resp_errcode extra.
            Intent answer = new Intent().putExtra("_weibo_resp_errcode", errCode);
            assertEquals(expected[errCode], result(1006,
                    () -> shadowOf(game).receiveResult(sent.intent, Activity.RESULT_OK, answer)));
        }
    }

    @Test
    public void taptapSharesAndItsUpdateIsCancelled() {
        install("com.taptap");
        // With Taptap installed the share reports 1 and its intent is read back.
        assertEquals(1, result(1006, () -> TMSDKAgent.ShareImgToTaptap(image, "t", "hi", "1", "2")));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.taptap", sent.getPackage());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, result(1008, () -> TMSDKAgent.ShareImgToTaptap1(image, "t", "hi", "1", "2")));
        // The Taptap SDK is initialized by now, and the update call then reports -1.
        assertTrue(TaptapSdk.getInstance().hasInited());
        assertEquals(-1, result(1007, TMSDKAgent::TapTapUpdate));
    }
}
