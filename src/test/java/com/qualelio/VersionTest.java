/*
 * Drives VersionManager against a MockWebServer. Each fetch queues canned answers, runs
 * fetchVersionInfo for app id 42 and waits for onFinish to append to finished, then returns that
 * "code message" entry. The version check is a form POST whose body asked reads back. A newer
 * sdk_version_code makes the manager download the advertised URL and unzip it into the files dir.
 * The first test covers an update and a repeated check that finds nothing to do; the second walks
 * each failure code, down to an unreachable host.
 */
package com.qualelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualelio.module.TMSDKVersionHandler;
import com.qualelio.testsdk.version.VersionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write lists let the test thread poll them in waitFor while the SDK callbacks append
     * to them.
     */
    private final List<String> finished = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private File files;
    private String patch;

    @Before
    public void startGame() {
        files = TestSupport.startGame().getFilesDir();
        // versionHost is static, so it must be pointed at this server before any VersionManager is
        // built, and it holds for every fetch in the test.
        VersionManager.versionHost = server.url("/v3/").toString();
        patch = server.url("/patch.zip").toString();
    }

    private String fetch(MockResponse... answers) {
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        // Counting first lets fetch run several times in one test: it waits for exactly one more
        // finish and returns that entry, e.g. with one earlier finish it returns finished.get(1).
        int before = finished.size();
        new VersionManager(RuntimeEnvironment.getApplication(), new VersionManager.SdkVersionUpdateCallback() {
            public void onProgressUpdate(int percent) {
                progress.add(percent);
            }

            public void onFinish(int code, String msg) {
                finished.add(code + " " + msg);
            }
        }).fetchVersionInfo("42");
        TestSupport.waitFor(() -> finished.size() > before);
        return finished.get(before);
    }

    /**
     * code sets both sdk_version_code and the name, so version(5, patch) advertises 5 named 2.2.5,
     * privacy version 3 and a download from patch.
     */
    private static MockResponse version(int code, String url) {
        return new MockResponse().setBody("{\"result\":0,\"data\":{\"privacy_version\":\"3\",\"sdk_version_code\":" + code
                + ",\"sdk_version_name\":\"2.2." + code + "\",\"sdk_download_url\":\"" + url + "\",\"sdk_version_flag\":1}}");
    }

    /**
     * One entry of 3000 zero bytes, so extraction can be checked by file length; the entry name
     * decides where extraction would write.
     */
    private static MockResponse zip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[3000]);
        }
        return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
    }

    /**
     * The check is sent as a form body, so prefixing it as a query lets its fields be read with
     * queryParameter; requests are taken in arrival order.
     */
    private HttpUrl asked() throws Exception {
        return HttpUrl.get("http://form/?" + server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void newerVersionIsDownloadedAndUnzippedForTheNextStart() throws Exception {
        assertEquals("0 下载并解压成功!", fetch(version(5, patch), zip("7_tmhotfix.dex")));
        HttpUrl ask = asked();
        assertEquals("42", ask.queryParameter("appid"));
        // A clean install reports version -1; after the update the second check reports 5.
        assertEquals("-1", ask.queryParameter("version"));
        assertEquals(32, ask.queryParameter("duid").length());
        assertEquals("/patch.zip", server.takeRequest().getPath());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(3000, new File(files, "7_tmhotfix.dex").length());
        // Only the unpacked dex is left: the downloaded archive is gone once extracted.
        assertFalse(new File(files, VersionManager.sdkDownloadFileName).exists());
        assertEquals(5, TMSDKVersionHandler.getCurrentSDKVersionCode());
        assertEquals("3", TMSDKVersionHandler.getSharedPreferences("QUALELIO-SDK-VERSION").getString("privacyVersion", null));
        // TMHotFixer loads the patch as it is written, a writable dex: Android 14 refuses that from a target of 34 on
        assertEquals(33, RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);

        // Version 5 is now current, so the manager finishes with code 1 and asks for no zip, which
        // is why only one answer is queued.
        assertEquals("1 无需下载", fetch(version(5, patch)));
        HttpUrl again = asked();
        // The 32-character duid stays the same across checks.
        assertEquals(ask.queryParameter("duid"), again.queryParameter("duid"));
        assertEquals("5", again.queryParameter("version"));
    }

    @Test
    public void failedChecksAndDownloadsReportTheirCodes() throws Exception {
        // A nonzero result gives -102, with err_desc followed by the result in brackets.
        assertEquals("-102 维护中[5]", fetch(new MockResponse().setBody("{\"result\":5,\"err_desc\":\"维护中\"}")));
        // A missing result and a data object without version fields both end in -101.
        assertTrue(fetch(new MockResponse().setBody("{\"data\":{}}")).startsWith("-101 "));
        assertTrue(fetch(new MockResponse().setBody("{\"result\":0,\"data\":{}}")).startsWith("-101 "));
        // A failed download gives -104 with the HTTP status in brackets; an empty 200 body below
        // also ends in -104.
        assertEquals("-104 下载失败[404]", fetch(version(2, patch), new MockResponse().setResponseCode(404)));
        assertTrue(fetch(version(3, patch), new MockResponse()).startsWith("-104 "));
        // An entry name that climbs out of the files dir ends in code 400, and the next line
        // checks that nothing was written one level up.
        assertTrue(fetch(version(4, patch), zip("../evil_tmhotfix.dex")).startsWith("400 "));
        assertFalse(new File(files.getParentFile(), "evil_tmhotfix.dex").exists());
        // With the server down the check cannot connect, so fetch queues nothing and the manager
        // reports -100.
        server.shutdown();
        assertEquals("-100 请求版本信息失败", fetch());
    }
}
