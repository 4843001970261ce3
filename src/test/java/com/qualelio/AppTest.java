/*
 * Robolectric tests that start the game as the launcher would and check what reaches the game: the
 * back-key quit dialog, web pages in dialogs, screenshot and scan reports, device identifiers, ad
 * tracking, icon aliases and SDK callbacks. Each test starts from TestSupport.startGame, and idle
 * drains the paused main looper so that posted work has run before each assertion.
 */
package com.qualelio;

import static org.junit.Assert.*;
import static android.content.pm.PackageManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.qualelio.seerh5.*;
import com.qualelio.taomeesdk.*;

import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static void idle() {
        // Robolectric's main looper is paused, so posted tasks run only when it is idled; every
        // step that posts must be followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog pressBack(GameActivity activity) {
        // Only a key-up is sent. idle lets the dialog show, and the latest shown dialog is taken
        // as the quit prompt.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backKeyAsksBeforeLeavingAndFontScaleStaysOne() {
        // The font scale is set before the activity starts; the assertion shows that the game's
        // configuration stays at 1 regardless.
        RuntimeEnvironment.setFontScale(1.5f);
        GameActivity activity = TestSupport.startGame();
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
        AlertDialog dialog = pressBack(activity);
        assertEquals("退出游戏", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("是否退出游戏？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must close the dialog and leave the activity running; a second back
        // press then confirms with the positive button and finishes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        pressBack(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static String shownPage() {
        idle();
        // Returns the last URL loaded into the latest dialog's WebView, after posted loads have
        // run.
        return shadowOf(TestSupport.page()).getLastLoadedUrl();
    }

    @Test
    public void accountPagesAndBrowserOpenInWebviewDialogs() {
        GameActivity activity = TestSupport.startGame();
        // The saved token makes the account URLs carry token=tok9.
        TokenManager.saveUserToken(new Token("tok9", "7"));
        // %s takes the page name, and %%2F prints as the encoded slash; for example, Customer
        // gives r=Customer%2Findex.
        String account = QualelioSDK.loginHost + "?r=%s%%2Findex&appid=YOUR_QUALELIO_APP_ID&token=tok9";
        TMSDKAgent.customer();
        assertEquals(String.format(account, "Customer"), shownPage());
        TMSDKAgent.personal();
        assertEquals(String.format(account, "Personal"), shownPage());
        TMSDKAgent.openInAppBrower("http://localhost/help");
        assertEquals("http://localhost/help", shownPage());
        // A non-web scheme is consumed and handed to an ACTION_VIEW intent instead of loading.
        assertTrue(TestSupport.openUri("weixin://dl/chat"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/chat", view.getAction() + " " + view.getDataString());
        WebView page = TestSupport.page();
        // With two history entries, the first back click returns to help; the second, with no
        // history left, dismisses the dialog.
        shadowOf(page).pushEntryToHistory("http://localhost/help");
        shadowOf(page).pushEntryToHistory("http://localhost/faq");
        // Child 0 of the WebView's parent is the back button, which is added before the WebView.
        View back = ((android.view.ViewGroup) page.getParent()).getChildAt(0);
        back.performClick();
        assertEquals("http://localhost/help", page.getUrl());
        back.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A new image in the media store, which tells its observers. */
    private static void addImage(ContentResolver resolver, String name) {
        ContentValues image = new ContentValues();
        image.put(Media.DISPLAY_NAME, name);
        // Notifying on the inserted row's URI is what an observer on the images collection sees
        // from a real insert.
        resolver.notifyChange(resolver.insert(Media.EXTERNAL_CONTENT_URI, image), null);
        idle();
    }

    @Test
    public void screenCapturesReachTheGameOnce() {
        GameActivity activity = TestSupport.startGame();
        ContentResolver resolver = activity.getContentResolver();
        addImage(resolver, "IMG_1.jpg");
        addImage(resolver, "Screenshot_1.png");
        // A change on the whole collection with no new row must not report the screenshot again.
        resolver.notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        idle();
        // Only the Screenshot-named image counts, giving one message 2001 whose path lies under
        // Pictures.
        assertEquals(1, TestSupport.messages(2001).size());
        assertTrue(TestSupport.last(2001).getJSONObject("json").getString("imagePath").contains("/Pictures/Screenshot_1"));

        // Three files are scanned, but the test expects a single 2002 message that carries only
        // the first path.
        for (String path : new String[]{"/sdcard/DCIM/a.png", "/sdcard/DCIM/b.jpg", "/sdcard/Pictures/c.png"}) {
            TMSDKAgent.scanFile(path);
        }
        // Robolectric files the manifest's receiver under its action alone (no file scheme): hand it the scans.
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Every recorded scan broadcast is fed by hand, in send order, to the receiver found for
        // the bare action.
        BroadcastReceiver receiver = app.getReceiversForIntent(scan).get(0);
        app.getBroadcastIntents().stream().filter(i -> scan.getAction().equals(i.getAction())).forEach(i -> receiver.onReceive(activity, i));
        assertEquals(1, TestSupport.messages(2002).size());
        assertEquals("/sdcard/DCIM/a.png", TestSupport.last(2002).getJSONObject("json").getString("imagePath"));
    }

    @Test
    public void deviceDataComesFromTheDevice() throws Exception {
        GameActivity activity = TestSupport.startGame();
        // Each identifier is set through the shadow it is read from, so the agent must return
        // exactly that value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", TMSDKAgent.AndroidID());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        assertEquals("860000000000001", TMSDKAgent.IMEI());
        String v4 = TMSDKAgent.Ipv4(), v6 = TMSDKAgent.IPv6();
        // The addresses depend on the machine, so each must be empty or parse as the right address
        // family.
        assertTrue(v4.isEmpty() || InetAddress.getByName(v4) instanceof Inet4Address);
        assertTrue(v6.isEmpty() || InetAddress.getByName(v6) instanceof Inet6Address);
        // The MAC must be uppercase hex pairs joined by colons, or empty.
        assertTrue(TMSDKAgent.MacAddress().matches("([0-9A-F]{2}(:[0-9A-F]{2})*)?"));
        assertEquals("", TMSDKAgent.DeviceID());
        // Two calls must give different values, so getUUID makes a new one each time.
        assertNotEquals(TMSDKAgent.getUUID(), TMSDKAgent.getUUID());
        // The result is true when any listed package is installed; the test's own package always
        // is.
        assertTrue(TMSDKAgent.isAnyAppInstalled(List.of("com.example.none", activity.getPackageName())));
        assertFalse(TMSDKAgent.isAnyAppInstalled(List.of("com.example.none")));
        TMSDKAgent.initOaid();
        // Before the id supplier's callback arrives, all three ids are empty strings.
        assertEquals(List.of("", "", ""), List.of(TMSDKAgent.Oaid(), TMSDKAgent.Vaid(), TMSDKAgent.Aaid()));
        // A device that gives ids, as the MSA SDK hands them to the helper: each id answers its own getter.
        IdSupplier ids = (IdSupplier) Proxy.newProxyInstance(IdSupplier.class.getClassLoader(), new Class<?>[] {IdSupplier.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? true : method.getName());
        // Reflection reaches the private static oaidHelper. After OnSupport(true, ids), each agent
        // getter must return the name of the matching IdSupplier method, showing which getter
        // feeds which id.
        ReflectionHelpers.<OAIDHelper>getStaticField(TMSDKAgent.class, "oaidHelper").OnSupport(true, ids);
        assertEquals(List.of("getOAID", "getVAID", "getAAID"), List.of(TMSDKAgent.Oaid(), TMSDKAgent.Vaid(), TMSDKAgent.Aaid()));
    }

    @Test
    public void adActionsReachTheTracker() {
        TestSupport.startGame();
        TMSDKAgent.GDT_Register("wechat", true);
        TMSDKAgent.GDT_Login("phone", false);
        TMSDKAgent.GDT_Purchase("u1", "vip", "ch2", 3, "o9", "alipay", 600, true);
        // Only the last three GDTAction lines are compared, since starting the game logs its own
        // action first.
        List<String> logs = ShadowLog.getLogsForTag("GDTAction").stream().map(l -> l.msg).toList();
        // Each line is the action name followed by every argument, space-separated, in call order.
        assertEquals(List.of("REGISTER wechat true", "LOGIN phone false", "PURCHASE u1 vip ch2 3 o9 alipay 600 true"),
                logs.subList(logs.size() - 3, logs.size()));
    }

    @Test
    public void iconSwitchesToTheOtherAlias() {
        GameActivity activity = TestSupport.startGame();
        // These are the two launcher aliases; the Qualelio one is enabled after start.
        String qualelio = "com.qualelio.seerh5.QualelioActivity", union = "com.qualelio.seerh5.UnionActivity";
        assertEquals(qualelio, IconSwitcher.getCurrIconName());
        IconSwitcher.switchIcon(union);
        PackageManager pm = activity.getPackageManager();
        // Switching disables the old alias and enables the new one, and getCurrIconName follows
        // the enabled state.
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(activity, qualelio)));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(activity, union)));
        assertEquals(union, IconSwitcher.getCurrIconName());
    }

    @Test
    public void leavingAndSdkCallsReachTheGame() throws Exception {
        GameActivity activity = TestSupport.startGame();
        // The toast is posted, so the looper is idled before the toast is read.
        GameAgent.showToast("再见");
        idle();
        assertEquals("再见", ShadowToast.getTextOfLatestToast());
        GameAgent.reloadGame();
        // RELOAD_MAIN_GAME goes out as a plain string, not JSON, so it is looked up in
        // unityMessages rather than messages.
        assertTrue(TestSupport.unityMessages().contains("RELOAD_MAIN_GAME"));
        QualelioSDK sdk = QualelioSDK.getInstance();
        sdk.kickOff(QualelioSDK.KICKOFF_TYPE_KICK);
        sdk.kickOff(QualelioSDK.KICKOFF_TYPE_NEED_LOGIN);
        // The kick and need-login types each reach the game as one message, with opCodes 1003 and
        // 1004.
        assertEquals(List.of(1, 1), List.of(TestSupport.messages(1003).size(), TestSupport.messages(1004).size()));
        List<String> shown = new ArrayList<>();
        sdk.setMessageHandler(shown::add);
        sdk.showPushedMessage("维护通知");
        assertEquals(List.of("维护通知"), shown);
        // qq and qpay map to the same id.
        assertEquals(List.of("YOUR_WX_APP_ID", "YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID", "YOUR_WB_APP_ID", "YOUR_DY_APP_ID", "YOUR_XHS_APP_ID"),
                List.of("wechat", "qq", "qpay", "weibo", "douyin", "xhs").stream().map(sdk::getThirdAppId).toList());
        // Unlike the back key, onBackPressed finishes at once, with no dialog.
        TMSDKAgent.onBackPressed();
        assertTrue(activity.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        // Destroying the activity must clear GameAgent's reference to it.
        assertNull(GameAgent.getActivity());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects any exception thrown on any thread during the 500 ms wait, so
        // a toast with no activity must crash neither this thread nor a background one. The old
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GameAgent.showToast("再见");
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }
}
