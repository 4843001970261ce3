/*
 * Connects the game layer to the login, payment, share, screenshot, device-id and ad-tracking SDKs
 * through static entry points. init registers the SDK callbacks once. Later calls such as login,
 * pay and the share methods only start an SDK flow. The outcome arrives later in those callbacks,
 * which wrap it in a NativeMessage (an OpCode, a status int and an optional fastjson object) and
 * pass it to GameAgent.invokeUnity. All state is static: wbShare, oaidHelper, the login scope and
 * the singleton SDK instances configured here. Several calls that open UI move onto the activity's
 * UI thread through runOnUiThread.
 */
package com.qualelio.seerh5;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.qualelio.login.LoginResult;
import com.qualelio.login.QualelioSDKLogin;
import com.qualelio.module.ScreenshotListener;
import com.qualelio.pay.PayOrder;
import com.qualelio.pay.PayResult;
import com.qualelio.pay.QualelioSDKPay;
import com.qualelio.share.DouYinShareMgr;
import com.qualelio.share.QQShareMgr;
import com.qualelio.share.SharePack;
import com.qualelio.share.ShareResult;
import com.qualelio.share.QualelioSDKShare;
import com.qualelio.share.TaptapShareMgr;
import com.qualelio.share.WechatShareMgr;
import com.qualelio.share.WeiboShareMgr;
import com.qualelio.share.XiaohongshuShareMgr;
import com.qualelio.taomeesdk.QualelioSDK;
import com.qualelio.taomeesdk.QualelioSDKCustomer;
import com.qualelio.taomeesdk.QualelioSDKPersonal;
import com.qualelio.util.LogUtil;
import com.qualelio.util.TMSDKCommonUtil;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Bridge between the game and the Qualelio SDKs. Results go back through GameAgent.invokeUnity as a
 * NativeMessage built from a message id, a status and an optional JSON payload, and the status
 * values differ by id.
 */
public class TMSDKAgent {
    /**
     * Created once in init and reused by every shareImgToWeibo call, while the other share methods
     * build a new manager on each call.
     */
    private static WeiboShareMgr wbShare;
    private static String TAG = "TMSDKAgent";
    /**
     * Assigned in init; Oaid, Vaid and Aaid read their values from this one helper.
     */
    private static OAIDHelper oaidHelper;
    /**
     * Comma-separated scopes passed unchanged to tmLogin on every login call.
     */
    private static String scope = "userinfo,age,setreal";

    /**
     * Call this once before anything else. It assigns wbShare and oaidHelper, so until it runs,
     * shareImgToWeibo, initOaid, Oaid, Vaid and Aaid throw NullPointerException. initQualelioSDK
     * must run before pay(), which reads the app id set there.
     */
    public static void init() {

        // Sets the ids and the application object on the QualelioSDK singleton first, then
        // registers callbacks on the login, pay and share singletons, then starts the screenshot
        // listener and ad tracking.
        initQualelioSDK();
        initQualelioSDKLogin();
        initPaySDK();
        initShareSDK();
        initScreenShotListener();
        GDT_Init();
        // The Weibo manager gets null as its second argument, and initSdk runs only here, once per
        // init call.
        wbShare = new WeiboShareMgr(GameAgent.getActivity(), null);
        wbShare.initSdk();
        oaidHelper = new OAIDHelper();
        oaidHelper.Init(GameAgent.getActivity());
    }

    /**
     * Runs Init again on the helper that init created, using the current activity.
     */
    public static void initOaid()
    {
        oaidHelper.Init(GameAgent.getActivity());
    }

    /**
     * 初始化SDK
     */
    private static void initQualelioSDK() {
        QualelioSDK qualelioSDK = QualelioSDK.getInstance();
        qualelioSDK.setAppId("YOUR_QUALELIO_APP_ID");
        qualelioSDK.setWxAppId("YOUR_WX_APP_ID");
        qualelioSDK.setQQAppId("YOUR_QQ_APP_ID");
        qualelioSDK.setWbAppId("YOUR_WB_APP_ID");
        qualelioSDK.setXhsAppId("YOUR_XHS_APP_ID");
        // Passes the Application object rather than the activity, so the SDK holds a context that
        // outlives any single activity.
        qualelioSDK.setUserApp(GameAgent.getActivity().getApplication());

        qualelioSDK.setTaptapClientId("YOUR_TAPTAP_CLIENT_ID");
        qualelioSDK.setTaptapClientToken("YOUR_TAPTAP_CLIENT_TOKEN");
        qualelioSDK.setDyAppId("YOUR_DY_APP_ID");

        qualelioSDK.setDebug(true);

        // Only the two known kick-off types are forwarded, both with status 0 and no payload, so
        // the OpCode alone tells them apart; any other type string is logged and dropped.
        qualelioSDK.setKickOff((String kickOffType) -> {
            LogUtil.d("KICK OFF CALLED: " + kickOffType);
            switch (kickOffType)
            {
                case QualelioSDK.KICKOFF_TYPE_KICK:
                    GameAgent.invokeUnity(NativeMessage.parse(OpCode.KICKOFF_TYPE_KICK, 0, null));
                    break;
                case QualelioSDK.KICKOFF_TYPE_NEED_LOGIN:
                    GameAgent.invokeUnity(NativeMessage.parse(OpCode.KICKOFF_TYPE_NEED_LOGIN, 0, null));
                    break;

            }
        });
    }

    /**
     * 初始化登录SDK
     */
    private static void initQualelioSDKLogin() {

        QualelioSDKLogin qualelioSDKLogin = QualelioSDKLogin.getInstance();
        qualelioSDKLogin.initial(GameAgent.getActivity(), 1);
        // getChannel returns null when the manifest has no usable channel value, so null can reach
        // setTad.
        qualelioSDKLogin.setTad(getChannel());
        // Login statuses sent to the game: 0 on success with token, uid and loginType; -1 on
        // failure with the SDK message and errorCode; -2 on cancel.
        qualelioSDKLogin.setLoginCallback(new LoginResult() {
            @Override
            public void onSuccess(String token, String uid, String loginType) {
                JSONObject json = new JSONObject();
                try {
                    json.put("token", token);
                    json.put("uid", uid);
                    json.put("type", "success");
                    json.put("loginType", loginType);
                    json.put("message", "登陆成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameAgent.invokeUnity(NativeMessage.parse(OpCode.Login, 0, json));
            }


            @Override
            public void onFail(com.qualelio.taomeesdk.Error error) {
                JSONObject json = new JSONObject();
                try {
                    json.put("message", error.message);
                    json.put("errorCode", error.errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameAgent.invokeUnity(NativeMessage.parse(OpCode.Login, -1, json));
            }

            @Override
            public void onCancel() {
                JSONObject json = new JSONObject();
                try {
                    json.put("message", "用户取消登录");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameAgent.invokeUnity(NativeMessage.parse(OpCode.Login, -2, json));
            }
        });
        // A static hook that the personal-center code can invoke. switchAccount is called before
        // reloadGame, so the reload starts only after the SDK account switch has been requested.
        QualelioSDKPersonal.iSwitchAccount = () -> {
            QualelioSDKLogin.getInstance().switchAccount();
            GameAgent.reloadGame();
        };


    }

    /**
     * 初始化支付SDK
     */
    private static void initPaySDK() {
        QualelioSDKPay qualelioSDKPay = QualelioSDKPay.getInstance();
        // Pay statuses sent to the game: 0 on success with both order numbers, -1 on failure with
        // errorCode and message, -2 on cancel. onLastTransaction sends nothing, so the game never
        // hears about earlier orders.
        qualelioSDKPay.setPayCallback(new PayResult() {
            @Override
            public void onSuccess(String transaction /* 淘米生成的订单号 */, String orderId) {
                LogUtil.d("支付成功!淘米订单号：" + transaction + ",游戏订单号：" + orderId);
                JSONObject json = new JSONObject();
                try {
                    json.put("transaction", transaction);
                    json.put("orderId", orderId);
                    json.put("message", "支付成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameAgent.invokeUnity(NativeMessage.parse(OpCode.Pay, 0, json));
            }

            @Override
            public void onLastTransaction(String transaction) {
                // 历史订单信息，不做处理
            }

            @Override
            public void onFail(com.qualelio.taomeesdk.Error error) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errorCode", error.errorCode);
                    json.put("message", error.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("Sample支付失败" + error.errorCode + "--" + error.message);
                GameAgent.invokeUnity(NativeMessage.parse(OpCode.Pay, -1, json));
            }

            @Override
            public void onCancel() {
                LogUtil.d("Sample支付失败,用户取消或拒绝支付!");
                JSONObject json = new JSONObject();
                try {
                    // The cancel payload repeats the status as a result field of -2, for readers
                    // that look at the JSON instead of the status.
                    json.put("result", -2);
                    json.put("message", "支付取消");
                    GameAgent.invokeUnity(NativeMessage.parse(OpCode.Pay, -2, json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化分享SDK
     */
    private static void initShareSDK() {
        QualelioSDKShare qualelioSDKShare = QualelioSDKShare.getInstance();
        // Share statuses use a different scale from login and pay: 1 on success, 0 on cancel, -1
        // when the target app is not installed, -2 on any other failure. ShareImgToDouyin adds -10
        // of its own.
        qualelioSDKShare.setShareCallback(new ShareResult() {
            @Override
            public void onSuccess() {
                LogUtil.d("ShareResult onSuccess");
                JSONObject json = new JSONObject();
                try {
                    json.put("message", "分享成功");
                    GameAgent.invokeUnity(NativeMessage.parse(OpCode.Share, 1, json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(com.qualelio.taomeesdk.Error error) {
                LogUtil.d("ShareResult error");
                JSONObject json = new JSONObject();
                try {
                    // Both branches build the same payload; only the status differs, -1 for a
                    // missing target app and -2 for everything else.
                    if (error.errorCode == com.qualelio.taomeesdk.Error.Code.THIRD_APP_NONINSTALL){
                        json.put("message", "分享失败" + error.message);
                        json.put("errorCode", error.errorCode);
                        GameAgent.invokeUnity(NativeMessage.parse(OpCode.Share, -1, json));
                    } else {
                        json.put("message", "分享失败" +error.message);
                        json.put("errorCode", error.errorCode);
                        GameAgent.invokeUnity(NativeMessage.parse(OpCode.Share, -2, json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d("ShareResult onCancel");
                JSONObject json = new JSONObject();
                try {
                    json.put("message", "取消分享");
                    GameAgent.invokeUnity(NativeMessage.parse(OpCode.Share, 0, json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the same base url into the three static host fields for pay and both login classes;
     * setSDKHost does the same and also logs the value.
     */
    public static void SetSdkHost(String url) {
        QualelioSDKPay.payServerHost = url;
        QualelioSDKLogin.loginHost = url;
        QualelioSDK.loginHost = url;
    }

    /**
     * 获取渠道号
     */
    private static String getChannel() {

        // Reads the QUALELIO_CHANNEL meta-data value from the application's manifest. An empty or
        // absent value gives null. When the application has no meta-data at all, metaData is null,
        // and the resulting exception is caught, so the method also returns null.
        String channel = null;
        ApplicationInfo appInfo;
        try {
            appInfo = GameAgent.getActivity().getPackageManager()
                    .getApplicationInfo(GameAgent.getActivity().getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("QUALELIO_CHANNEL");
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Nothing is returned; the login result arrives only through the LoginResult callback
     * registered in initQualelioSDKLogin, as an OpCode.Login message.
     */
    public static void login() {

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QualelioSDKLogin.getInstance().tmLogin(GameAgent.getActivity(), scope, 1);
            }
        });

    }

    /**
     * Calls logout directly on the calling thread; no message is sent to the game from here.
     */
    public static void logout() {
        QualelioSDKLogin.getInstance().logout();
    }

    /**
     * finish() only asks the activity to close, and System.exit(0) then ends the process at once,
     * so lifecycle callbacks after this point may not run.
     */
    public static void exitApplication() {

        GameAgent.getActivity().finish();
        System.exit(0);
    }

    /**
     * 支付
     */
    public static void pay(String data) {
        // data must be a JSON object text. String fields missing from it become null, and missing
        // int fields become 0 through getIntValue. For example,
        // {"price":600,"roleId":12,"serverId":3} gives price 600, roleId "12" and serverId "3".
        JSONObject obj = JSONObject.parseObject(data);
        String gameOrderId = obj.getString("gameOrderId");
        String productId = obj.getString("productId");
        String productName = obj.getString("productName");
        String sign = obj.getString("sign");
        String additionalDetail = obj.getString("additionalDetail");

        LogUtil.d(data);
        int uid = obj.getIntValue("uid");
        int price = obj.getIntValue("price");
        int roleId = obj.getIntValue("roleId");
        int serverId = obj.getIntValue("serverId");
        LogUtil.d("orderId" + gameOrderId);
        LogUtil.d("productName" + productName);
        LogUtil.d("productId" + productId);

        PayOrder.PayOrderBuilder builder = PayOrder.builder();

        builder.gameOrderId(gameOrderId); //游戏订单号
        builder.productId(productId); //商品id
        builder.productName(productName); //商品名称
        // The app id comes from the QualelioSDK singleton, so initQualelioSDK must have run before
        // any payment.
        builder.appid(QualelioSDK.getInstance().getAppId()); //应用id
        builder.uid(uid); //用户id
        builder.price(price); //价格
        // The builder takes role and server ids as strings, so the ints parsed above are turned
        // back into text; a missing field is sent as "0".
        builder.roleId(roleId + ""); // 角色id
        builder.serverId(serverId + ""); //服务器
        builder.additionalDetail(additionalDetail);


        // The order is built on the calling thread, and only openPayOrder runs on the UI thread,
        // with sign passed beside the order rather than inside it. The outcome comes back through
        // the PayResult callback.
        PayOrder order = builder.build();

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QualelioSDKPay.getInstance().openPayOrder(GameAgent.getActivity(), order, sign);
            }
        });

    }

    /**
     * Opens the SDK customer-service screen on the UI thread; nothing is reported back from here.
     */
    public static void customer() {

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QualelioSDKCustomer.open(GameAgent.getActivity());
            }
        });
    }

    /**
     * Opens the SDK personal-center screen on the UI thread. An account switch started there goes
     * through iSwitchAccount.
     */
    public static void personal() {

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QualelioSDKPersonal.open(GameAgent.getActivity());
            }
        });

    }

    /**
     * Shows url in an in-app webview dialog created on the UI thread.
     */
    public static void openInAppBrower(final String url) {
        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMSDKCommonUtil.createWebviewDlg(url, GameAgent.getActivity());
            }
        });
    }

    /**
     * Generates a new random UUID on each call and stores nothing, so two calls never return the
     * same value for a device.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Puts the local image path into the pack's thumb url and the text into its text, then hands
     * the pack to WechatShareMgr with scene argument 3.
     */
    public static void shareImgToWechat(final String localImageUrl, final String spWord) {
        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharePack pack = new SharePack(2);
                pack.setThumbUrl(localImageUrl);
                pack.setText(spWord);
                WechatShareMgr wechatShareMgr = new WechatShareMgr(GameAgent.getActivity(), pack, 3);
                wechatShareMgr.share();
                // scanFile runs as soon as share() returns, not when the share finishes, so the
                // image is added to the media library whatever the share result.
                scanFile(localImageUrl);
            }
        });
    }

    /**
     * 分享图片到微信朋友圈
     */
    public static void shareImgToWechatMoments(final String localImageUrl, final String spWord) {

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharePack pack = new SharePack(2);
                pack.setThumbUrl(localImageUrl);
                pack.setText(spWord);
                // Same steps as shareImgToWechat; only the scene argument passed to WechatShareMgr
                // differs, 1 instead of 3.
                WechatShareMgr wechatShareMgr = new WechatShareMgr(GameAgent.getActivity(), pack, 1);
                wechatShareMgr.share();
                scanFile(localImageUrl);
            }
        });
    }

    /**
     * 分享图片到QQ
     */
    public static void shareImgToQQ(final String localImageUrl, final String spWord) {
        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharePack pack = new SharePack(2);
                pack.setThumbUrl(localImageUrl);
                pack.setText(spWord);

                // The QQ manager gets scene argument 2 here and 1 in shareImgToQQSpace; the pack
                // is built the same way in both.
                QQShareMgr qqShareMgr = new QQShareMgr(GameAgent.getActivity(), pack, 2);
                qqShareMgr.share();
                scanFile(localImageUrl);
            }
        });
    }


    /**
     * 分享图片到QQ空间
     */
    public static void shareImgToQQSpace(final String localImageUrl, final String spWord) {

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharePack pack = new SharePack(2);
                pack.setThumbUrl(localImageUrl);
                pack.setText(spWord);
                QQShareMgr qqShareMgr = new QQShareMgr(GameAgent.getActivity(), pack, 1);
                qqShareMgr.share();
                scanFile(localImageUrl);
            }
        });

    }

    /**
     * 分享图片到微博
     */
    public static void shareImgToWeibo(final String localImageUrl, final String spWord) {
        // Runs on the calling thread, not through runOnUiThread, and reuses the wbShare instance
        // made in init.
        SharePack pack = new SharePack(2);
        pack.setThumbUrl(localImageUrl);
        pack.setText(spWord);

        wbShare.share(pack);
        scanFile(localImageUrl);

    }

    /**
     * 分享图片至小红书
     */
    public static void shareImgToXHS(final String localImageUrl, final String spWord) {

        SharePack pack = new SharePack(2);
        pack.setThumbUrl(localImageUrl);
        pack.setText(spWord);

        // A new manager is built on each call and shares on the calling thread.
        XiaohongshuShareMgr xhsShareMgr = new XiaohongshuShareMgr(GameAgent.getActivity(), pack);
        xhsShareMgr.share();
        scanFile(localImageUrl);
    }

    /**
     * 分享图片至抖音
     */
    public static void ShareImgToDouyin(final String localImageUrl, final String spWord, final boolean useList) {

        // With useList true, the share goes ahead only when at least one of the two listed
        // packages is installed; otherwise the game receives an OpCode.Share message with status
        // -10 and no payload. With useList false, the check is skipped.
        if (useList && !isAnyAppInstalled(Arrays.asList("com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.aweme"))) {
            //未安装抖音
            GameAgent.invokeUnity(NativeMessage.parse(OpCode.Share, -10, null));
            return;
        }
        SharePack pack = new SharePack(2);
        pack.setThumbUrl(localImageUrl);
        pack.setText(spWord);
        DouYinShareMgr douyinShareMgr = new DouYinShareMgr(GameAgent.getActivity(), pack);
        douyinShareMgr.share();
        scanFile(localImageUrl);
    }

    public static void onDestroy() {

    }

    /**
     * 刷新媒体库文件
     */
    public static void scanFile(String localImageUrl) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(localImageUrl);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        GameAgent.getActivity().sendBroadcast(mediaScanIntent);
    }

    private static void initScreenShotListener() {
        // The context is set before the listener and start(). Each detected screenshot path is
        // sent to the game as SCREEN_SHOT_HAPPEN with status 0 and an imagePath field.
        ScreenshotListener.getInstance().setContext(GameAgent.getActivity());
        ScreenshotListener.getInstance().setListener((String imagePath) -> {
            LogUtil.d("======IMAGE PATH======" + imagePath);
            JSONObject json = new JSONObject();
            json.put("imagePath", imagePath);
            GameAgent.invokeUnity(NativeMessage.parse(OpCode.SCREEN_SHOT_HAPPEN, 0, json));
        });
        ScreenshotListener.getInstance().start();
    }


    /**
     * Asks for write-storage permission only when it is not yet granted, using request code 100;
     * the user's answer goes to the activity's permission-result callback, not back to this
     * method.
     */
    private static void setWritePermission() {
        // 检查WRITE_EXTERNAL_STORAGE权限是否已授予
        if (ContextCompat.checkSelfPermission(GameAgent.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("No WRITE_Permission");
            ActivityCompat.requestPermissions(GameAgent.getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }
    }

    /**
     * Passes the type string to the login SDK unchanged, without parsing it.
     */
    public static void setLoginType(String type) {
        QualelioSDKLogin.getInstance().setAvailableLoginType(type);
    }

    /**
     * Same effect as SetSdkHost, and it also logs the host.
     */
    public static void setSDKHost(String host) {
        LogUtil.d("host:" + host);
        QualelioSDKPay.payServerHost = host;
        QualelioSDKLogin.loginHost = host;
        QualelioSDK.loginHost = host;
    }

    /**
     * Forwards to the activity's own back handling.
     */
    public static void onBackPressed() {
        GameAgent.getActivity().onBackPressed();
    }

    /**
     * Calls getTaptapInstance and discards its return value. TapTapUpdate and ShareImgToTaptap1
     * call this before using the TapTap classes.
     */
    public static void initTaptapSDK() {
        QualelioSDK.getInstance().getTaptapInstance();
    }

    /**
     * Only the cancel case is handled: it sends OpCode.TapUpdate with status -1. This callback
     * sends nothing on any other outcome.
     */
    public static void TapTapUpdate() {
        initTaptapSDK();
        TapTapUpdate.updateGame(GameAgent.getActivity(), new TapTapUpdateCallback() {
            @Override
            public void onCancel() {
                JSONObject json = new JSONObject();
                try {
                    json.put("message", "taptap取消更新");
                    GameAgent.invokeUnity(NativeMessage.parse(OpCode.TapUpdate, -1, json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread without calling initTaptapSDK; hashtagIds and groupLabelId go to
     * the manager's share call, not into the pack.
     */
    public static void ShareImgToTaptap(final String localImageUrl, final String title, final String content, String hashtagIds, String groupLabelId) {

        SharePack pack = new SharePack(2);
        pack.setTitle(title);
        pack.setText(content);
        pack.setThumbUrl(localImageUrl);
        TaptapShareMgr taptapShareMgr = new TaptapShareMgr(GameAgent.getActivity(), pack);
        taptapShareMgr.share(hashtagIds, groupLabelId);
        scanFile(localImageUrl);

    }

    /**
     * Calls the TapTap share builder directly on the UI thread and turns its synchronous int
     * result into an OpCode.TapShare message right away.
     */
    public static void ShareImgToTaptap1(final String localImageUrl, final String title, final String content, String hashtagIds, String groupLabelId) {

        GameAgent.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMSDKAgent.initTaptapSDK();

                ArrayList<Uri> imagePaths = new ArrayList<>();
                File file = new File(localImageUrl);
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared in the manifest. getUriForFile throws
                // IllegalArgumentException when the file lies outside that provider's configured
                // paths, and nothing inside this Runnable catches it.
                Uri imageUri = FileProvider.getUriForFile(GameAgent.getActivity(), GameAgent.getActivity().getPackageName() + ".fileprovider", file);

                imagePaths.add(imageUri);

                int res = new TapTapShareBuilder()
                        .addTitle(title)
                        .addContents(content)
                        .addHashtagIds(hashtagIds)
                        .addGroupLabelId(groupLabelId)
                        .addFooterImageUrls(imagePaths)
                        .build()
                        .share(GameAgent.getActivity());

                // Result mapping: -1 sends status 0 (TapTap not installed), 0 sends status 1
                // (success), any other value sends -1 (not supported). Unlike OpCode.Share, status
                // 0 here means a failure, not a cancel.
                switch (res) {
                    case -1:
                        JSONObject json = new JSONObject();
                        try {
                            json.put("message", "taptap分享失败 未安装TapTap");
                            GameAgent.invokeUnity(NativeMessage.parse(OpCode.TapShare, 0, json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        JSONObject json2 = new JSONObject();
                        try {
                            json2.put("message", "taptap分享成功");
                            GameAgent.invokeUnity(NativeMessage.parse(OpCode.TapShare, 1, json2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        JSONObject json3 = new JSONObject();
                        try {
                            json3.put("message", "taptap分享失败 应用不支持");
                            GameAgent.invokeUnity(NativeMessage.parse(OpCode.TapShare, -1, json3));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                scanFile(localImageUrl);
            }
        });


    }

    /**
     * Returns whatever the helper holds from its last Init; this method does not refresh the
     * value.
     */
    public static String Oaid(){
        return oaidHelper.getOaid();
    }

    public static String Vaid(){
        return oaidHelper.getVaid();
    }

    public static String Aaid(){
        return oaidHelper.getAaid();
    }

    /**
     * Device identifiers below are read through DeviceInfo on each call; nothing is cached in this
     * class.
     */
    public static String AndroidID(){
        return DeviceInfo.getAndroidID();
    }

    public static String DeviceID(){
        return "";
    }

    public static String IMEI(){
        return DeviceInfo.getIMEI();
    }

    public static String Ipv4(){
        return DeviceInfo.getIPAddress();
    }

    public static String IPv6(){
        return DeviceInfo.getIPv6Address();
    }

    public static String MacAddress(){
        return DeviceInfo.getMacAddress();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so the loop
     * returns true at the first package found and false when none is found or the list is empty.
     * On Android 11 and later, a package not declared in a queries element of the manifest is not
     * visible and is also treated as missing.
     */
    public static boolean isAnyAppInstalled(List<String> packageNames) {
        PackageManager packageManager = GameAgent.getActivity().getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true; // 应用已安装
            } catch (PackageManager.NameNotFoundException e) {
                // 应用未安装，继续检查下一个包名
            }
        }
        return false; // 所有应用都未安装
    }

    /**
     * Initialises action tracking with the set id and secret, starts it, then logs one START_APP
     * action for each init call.
     */
    private static void GDT_Init() {
        GDTAction.init(GameAgent.getActivity(), "YOUR_GDT_USER_ACTION_SET_ID", "YOUR_GDT_APP_SECRET_KEY");
        GDTAction.start();
        GDTAction.logAction("START_APP");
        Log.d("taomeesdk", "gdt start");
    }

    /**
     * Reports a registration for the channel with its success flag; GDT_Login does the same for
     * logins.
     */
    public static void GDT_Register(String chanelID, boolean success){
        ActionUtils.onRegister(chanelID, success);
        Log.d("taomeesdk", "gdt register");
    }

    public static void GDT_Login(String chanelID, boolean success){
        ActionUtils.onLogin(chanelID, success);
        Log.d("taomeesdk", "gdt login");
    }

    /**
     * Forwards all eight arguments unchanged, in the same order, to ActionUtils.onPurchase;
     * orderValue is passed as an int.
     */
    public static void GDT_Purchase(String accountID, String accountType, String channelID, int accountLevel, String orderID, String paymentType, int orderValue, boolean success){
        ActionUtils.onPurchase(accountID, accountType, channelID, accountLevel, orderID, paymentType, orderValue, success);
        Log.d("taomeesdk", "gdt purchase, type:" + accountID
        + ",name:" + accountType + ",id:" + channelID + ",number:" + accountLevel
                + ",channel:" + orderID + ",currency:" + paymentType + ",value:" + orderValue);
    }

}
