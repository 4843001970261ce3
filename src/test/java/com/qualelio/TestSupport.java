/*
 * Test helpers that launch the game the way the launcher does and point the SDK hosts at a local
 * MockWebServer. They read back what the app sent the game from GameAgent's logged invoke lines:
 * messages, last and await parse those lines as JSON and filter them by opCode. waitFor keeps the
 * paused main looper running so that answers from worker threads land, and page, openUri and find
 * reach the WebView of the newest dialog.
 */
package com.qualelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualelio.seerh5.GameActivity;
import com.qualelio.seerh5.TMSDKAgent;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Runs the app as Android and the game would, and reads what reached the game. */
public final class TestSupport {
    /**
     * Prefix of the GameAgent log lines that carry a message to the game; the rest of the line is
     * the message.
     */
    private static final String INVOKE = "--> invoke unity: ";

    private TestSupport() {
    }

    /** The launcher's MAIN/LAUNCHER intent, resolved to the enabled alias and started as its target activity. */
    public static GameActivity startGame() {
        try {
            // FileProvider keeps each authority's roots for the process; each test's storage is new.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves to whichever launcher alias is enabled now, so an icon switch changes the
        // result.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // The intent names the alias, while the activity built is the alias's targetActivity.
        // setup runs that activity until it is resumed and visible.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            Class<? extends Activity> target = Class.forName(info.activityInfo.targetActivity).asSubclass(Activity.class);
            return (GameActivity) Robolectric.buildActivity(target, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A server on this machine that the SDK's hosts point at, as TMSDKAgent.setSDKHost sets them. */
    public static MockWebServer sdkServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Every SDK host becomes the server's root URL; the caller shuts the server down.
        TMSDKAgent.setSDKHost(server.url("/").toString());
        return server;
    }

    /** Every message that reached the game, as sent (GameAgent.invokeUnity). */
    public static List<String> unityMessages() {
        // Non-JSON messages such as RELOAD_MAIN_GAME are kept as well.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAgent")) {
            if (item.msg.startsWith(INVOKE)) {
                out.add(item.msg.substring(INVOKE.length()));
            }
        }
        return out;
    }

    /** The messages with that opCode, in order. */
    public static List<JSONObject> messages(int opCode) {
        // Lines that do not start with "{" are dropped before parsing, so plain-string messages
        // never reach the JSON parser.
        return unityMessages().stream().filter(m -> m.startsWith("{")).map(JSON::parseObject)
                .filter(m -> m.getIntValue("opCode") == opCode).collect(Collectors.toList());
    }

    /** WeChat's answer, as the WeChat app hands it to an entry activity (WXEntryActivity, WXPayEntryActivity). */
    public static Intent wechatAnswer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response fields; the token-key, package and checksum extras let the
        // entry activity accept the intent as coming from WeChat.
        resp.toBundle(extras);
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", b.a(null, 0, "com.tencent.mm"));
    }

    /** The last message with that opCode, its "data" parsed into "json" (empty data: none); null if none came. */
    public static JSONObject last(int opCode) {
        JSONObject found = null;
        // Every message is scanned and found is overwritten on each match, so the last one with
        // the opCode wins.
        for (String msg : unityMessages()) {
            if (msg.startsWith("{") && JSON.parseObject(msg).getIntValue("opCode") == opCode) {
                found = JSON.parseObject(msg);
            }
        }
        // data is a JSON string inside the message; an empty one adds no json key.
        if (found != null && !found.getString("data").isEmpty()) {
            found.put("json", JSON.parseObject(found.getString("data")));
        }
        return found;
    }

    /** Waits (main looper running) until a message with that opCode arrives, and returns it. */
    public static JSONObject await(int opCode) {
        // last runs twice: once inside the wait condition and once for the result.
        waitFor(() -> last(opCode) != null);
        return last(opCode);
    }

    /** Runs the main looper until done holds (worker threads post their answers there); fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // Example: a worker that posts its answer after 300 ms is picked up on the first idle
        // after the post, about thirty 10 ms rounds in.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs whatever was posted since the last round; only then is the
            // condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that holds at
            // the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The WebView of the dialog shown last. */
    public static WebView page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The search starts from the decor view, so the dialog's own layout need not be known.
        return find(dialog.getWindow().getDecorView());
    }

    /** Hands url to the shown page's client as if the page loaded it; true when the dialog consumed it. */
    public static boolean openUri(String url) {
        WebView web = page();
        // Calls the installed client directly, the same entry a page navigation takes, then idles
        // so that posted effects such as a dismiss or a started activity are visible.
        boolean consumed = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    private static WebView find(View view) {
        // The search is depth-first in child order: the first WebView found is returned, or null
        // if there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = find(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
