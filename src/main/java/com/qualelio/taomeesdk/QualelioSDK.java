/*
 * Keeps the SDK's process-wide settings and session state in one singleton that is built when the
 * class loads: per-platform app ids, the game's Application and Context, the current user Token,
 * and the game's callbacks for kick-off and pushed messages. Setting a token starts the
 * anti-addiction flow. getRemainingTime asks the server how many seconds of play are left, then
 * either kicks the user at once or sets a Handler delay that kicks when it fires. _kickUserHandler
 * tells the game, runs QualelioSDKLogin's anti-addiction step, sends a logout record and clears
 * the token, in that order. setUserApp should run before getTaptapInstance, because the Taptap
 * setup reads gameContext.
 */
package com.qualelio.taomeesdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.qualelio.login.QualelioSDKLogin;
import com.qualelio.taptap.TaptapSdk;
import com.qualelio.util.AppFBHelper;
import com.qualelio.util.LogUtil;
import com.qualelio.util.UrlRequestUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class QualelioSDK {

    /**
     * Public and mutable; each request below builds its address from this field when it is sent,
     * so a change only affects later requests.
     */
    public static String loginHost = "https://account.example/v3/";
    /**
     * Kick-off type strings passed to IKickOff.kickOff; within this class only KICKOFF_TYPE_KICK
     * is sent, from _kickUserHandler.
     */
    public final static String KICKOFF_TYPE_KICK = "didKickoff";
    public final static String KICKOFF_TYPE_NEED_LOGIN = "kickoffInformed";

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static final QualelioSDK instance = new QualelioSDK();

    private String appId;
    private int gameId;
    private String wxAppId;
    private String qqAppId;
    private String wbAppId;
    private String dyAppId;
    private String xhsAppId;
    private String numberAppId;
    private String taptapClientId;
    private String taptapClientToken;

    /**
     * Value returned by getUserOAID; it stays "unknown" unless something reassigns it.
     */
    private String userOAID = "unknown";

    private Application gameApplication;
    private Context gameContext;

    private QualelioSDK() {}

    public static QualelioSDK getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getQQAppId() {
        return qqAppId;
    }

    public void setQQAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getWbAppId() {
        return wbAppId;
    }

    public void setWbAppId(String wbAppId) {
        this.wbAppId = wbAppId;
    }

    public String getDyAppId() {
        return dyAppId;
    }

    public void setDyAppId(String dyAppId) {
        this.dyAppId = dyAppId;
    }

    public String getXhsAppId() {
        return xhsAppId;
    }

    public void setXhsAppId(String xhsAppId) {
        this.xhsAppId = xhsAppId;
    }

    public String getNumberAppId() {
        return numberAppId;
    }

    public void setNumberAppId(String numberAppId) {
        this.numberAppId = numberAppId;
    }

    public String getTaptapClientId() {
        return taptapClientId;
    }

    public String getTaptapClientToken() {
        return taptapClientToken;
    }

    public void setTaptapClientId(String taptapClientId) {
        this.taptapClientId = taptapClientId;
    }

    public void setTaptapClientToken(String taptapClientToken) {
        this.taptapClientToken = taptapClientToken;
    }

    /**
     * Maps a platform key to its stored id, and "qq" and "qpay" share the QQ id, so
     * getThirdAppId("qpay") equals getQQAppId(). An unknown key returns null, and a null key
     * throws NullPointerException because Java cannot switch on a null String.
     */
    public String getThirdAppId(String platform) {
        String thirdAppId = null;
        switch (platform) {
            case "wechat":
                thirdAppId = getWxAppId();
                break;
            case "qq":
                thirdAppId = getQQAppId();
                break;
            case "qpay":
                thirdAppId = getQQAppId();
                break;
            case "weibo":
                thirdAppId = getWbAppId();
                break;
            case "douyin":
                thirdAppId = getDyAppId();
                break;
            case "xhs":
                thirdAppId = getXhsAppId();
                break;
            case "number":
                thirdAppId = getNumberAppId();
                break;
        }
        return thirdAppId;
    }

    public Application getGameApplication() {
        return gameApplication;
    }
    /**
     * setUserApp passes the Application here, so gameContext and gameApplication normally hold the
     * same object; calling this alone changes only the context.
     */
    public void setGameContext(Context context) {
        this.gameContext = context;
    }

    public Context getGameContext() {
        return gameContext;
    }


    /**
     * Token held in memory for this session; when it is null, getUserToken returns whatever
     * TokenManager has cached.
     */
    private Token userToken;
    public Token getUserToken() {
        if (this.userToken != null) {
            return this.userToken;
        }
        return TokenManager.getCachedUserToken();
    }

    /**
     * The timer is always cleared first. A null argument then leaves the old token in place with
     * no timer running; a non-null one is stored and starts a new remaining-time query.
     */
    public void setUserToken(Token userToken) {
        clearAntiAddictionTimer();
        if (userToken != null) {
            this.userToken = userToken;
            getRemainingTime(this.userToken);
        }
    }

    /**
     * Stops any pending kick, then clears both the memory copy and the cache, so getUserToken no
     * longer returns the old token.
     */
    public void clearUserToken() {
        clearAntiAddictionTimer();
        this.userToken = null;
        TokenManager.clearCachedUserToken();
    }

    // 被踢的回调
    public interface IKickOff {
        void kickOff(String type);
    }
    /**
     * Single listener; a later setKickOff replaces it, and while it is null kickOff does nothing.
     */
    private IKickOff iKickOff;

    /**
     * 设置游戏在线的主动踢下线代理，以回调的方式执行游戏主动踢下线的方法.
     * @param kickOff IKickOff 之子类的对象
     */
    public void setKickOff(IKickOff kickOff) {
        this.iKickOff = kickOff;
    }

    public void kickOff(String type) {
        if (iKickOff != null) {
            iKickOff.kickOff(type);
        }
    }

    public void setUserApp(Application userApplication) {
        // 设置游戏上下文
        setGameContext(userApplication);
        // 保存游戏 Application
        this.gameApplication = userApplication;
        // 设置 AppFBHelper 监听
        AppFBHelper.setListener(userApplication);
        // 初始化 OAID
        initOAID();
    }

    // 设置调试开关
    public void setDebug(Boolean debug) {
        // The flag is set before the log call, so whether that line prints depends on the new
        // value.
        LogUtil.DEBUG_MODE = debug;
        LogUtil.d("SET DEBUG: " + debug);
    }

    // 获取 OAID 的方法
    public void initOAID() { }

    public String getUserOAID() { return this.userOAID; }

    ///////////////////////// 防沉迷处理逻辑 /////////////////////////////////
    // 获取剩余时长
    protected void getRemainingTime(Token userToken) {
        // Posts r=Token/getRemainingTime with token, appid and uid to loginHost; the reply is
        // handled in the callback below.
        LogUtil.d("======获取用户剩余游戏时长，若时长超长则需要踢下线======");
        final UrlRequestUtil gameTimeRemainingRequest = new UrlRequestUtil() {
            @Override
            public void runOnUiThread(JSONObject jsonObject, Exception err) {
                // A network error ends handling here: no kick and no timer, so the session
                // continues with no limit.
                if (err != null) {
                    return;
                }

                try {
                    // A non-zero result is a server-side error; err_desc is logged and no timer is
                    // set.
                    if (jsonObject.getInt("result") != 0) {
                        LogUtil.d("======获取剩余游戏时间错误:" + jsonObject.getString("err_desc") + "======");
                        return;
                    }
                    // "data" arrives as a string of seconds, and a non-numeric value ends in the
                    // catch below. Example: "1800" parses to 1800, and the timer is set for
                    // 1,800,000 ms.
                    String remainingTime = jsonObject.getString("data");
                    int remainingTimeInInt = Integer.parseInt(remainingTime);
                    LogUtil.d("======剩余游戏时间: " + remainingTime + ", " + remainingTimeInInt + "======");
                    // Zero kicks at once. A negative value matches neither branch, so nothing
                    // happens.
                    if (remainingTimeInInt == 0) {
                        LogUtil.d("======时长不足，执行踢下线======");
                        _kickUserHandler();
                    } else if (remainingTimeInInt > 0) {
                        // Clearing before arming leaves at most one pending timerRunnable.
                        clearAntiAddictionTimer();
                        antiAddictionTimer(remainingTimeInInt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("======获取剩余游戏时间解析错误:" + e.getMessage() + "======");
                }
            }
        };
        HashMap<String, String> postKV = new HashMap<>();
        postKV.put("r", "Token/getRemainingTime");
        postKV.put("token", userToken.token);
        postKV.put("appid", appId);
        postKV.put("uid", userToken.userId);
        gameTimeRemainingRequest.postAsyncRequest(loginHost, postKV);
    }
    /**
     * Static and shared by the class; an expiring timer does nothing while it is true, and
     * clearAntiAddictionTimer resets it to false.
     */
    protected static boolean timerFlag = false;
    /**
     * Created without a Looper, so it binds to the Looper of the thread that initialises this
     * class (the singleton is built then); Android requires that thread to have one.
     */
    protected Handler timerHandler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks in clearAntiAddictionTimer can cancel the
     * pending post.
     */
    protected Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            delayedAntiAddictionHandler();
        }
    };
    // 定时器的开启方法
    protected void antiAddictionTimer(int remainingTime) {
        // Seconds become milliseconds in long arithmetic. Example: 3,000,000 s × 1000 would pass
        // Integer.MAX_VALUE (2,147,483,647) in int, but 1000L keeps the product exact.
        timerHandler.postDelayed(timerRunnable, remainingTime * 1000L);
    }
    // 定时器的关闭方法
    protected void clearAntiAddictionTimer () {
        timerFlag = false;
        timerHandler.removeCallbacks(timerRunnable);
    }
    // 定时器到期后的逻辑函数
    protected void delayedAntiAddictionHandler () {
        // When timerFlag is true, the expiry is ignored and no kick happens.
        if (timerFlag) {
            // 标示 false 则执行踢下线
            return;
        }
        _kickUserHandler();
    }

    /**
     * The order matters: the logout record reads userId and token through getUserToken, so
     * clearUserToken must come after it, or that read may find no token.
     */
    private void _kickUserHandler() {
        kickOff(KICKOFF_TYPE_KICK);
        // 防沉迷处理
        QualelioSDKLogin.getInstance().antiAddiction();
        // 登出统计
        addUserLogoutRecord();
        // 清掉登录信息
        clearUserToken();
    }

    /////////////////////////  登录登出统计 /////////////////////////////////////
    // 用户退出记录
    public void addUserLogoutRecord() {
        // Sends a GET whose logout_time is in Unix seconds (for example 1,700,000,000,123 ms /
        // 1000 gives 1,700,000,000). A token from getUserToken is required; with none, reading
        // userId throws NullPointerException.
        UrlRequestUtil util = new UrlRequestUtil();
        String url = loginHost + "?r=statistics/addLoginoutRecord";
        url += "&" + "appid=" + appId;
        url += "&" + "uid=" + getInstance().getUserToken().userId;
        url += "&" + "token=" + getInstance().getUserToken().token;
        url += "&" + "logout_time=" + System.currentTimeMillis() / 1000L;
        util.getRequest(url);
    }

    /**
     * Like the logout record, but it sends no uid, only token and login_time in seconds; it also
     * needs a non-null token.
     */
    public void addUserLoginRecord() {
        UrlRequestUtil util = new UrlRequestUtil();
        String url = loginHost + "?r=statistics/addLoginoutRecord";
        url += "&" + "appid=" + appId;
        url += "&" + "token=" + getInstance().getUserToken().token;
        url += "&" + "login_time=" + System.currentTimeMillis() / 1000L;
        util.getRequest(url);
    }

    //////////////////////// 消息通知面板 /////////////////////////////////////
    public interface IMessageHandler {
        void show(String msg);
    }

    /**
     * While it is null, showPushedMessage drops the message.
     */
    private IMessageHandler iMessageHandler;

    public void setMessageHandler(IMessageHandler iMessageHandler) {
        this.iMessageHandler = iMessageHandler;
    }

    public void showPushedMessage(String msg) {
        if (iMessageHandler != null) {
            iMessageHandler.show(msg);
        }
    }

    /////////////////////////  Taptap 登录支持 ///////////////////////////////////
    public TaptapSdk getTaptapInstance() {
        // Sets up TaptapSdk lazily on first use, with gameContext and the stored client id and
        // token. These must be set before the first call, because later calls skip the setup.
        if (!TaptapSdk.getInstance().hasInited()) {
            TaptapSdk.getInstance().initSdk(gameContext, getTaptapClientId(), getTaptapClientToken());
        }
        return TaptapSdk.getInstance();
    }
}
