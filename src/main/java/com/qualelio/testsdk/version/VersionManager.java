/*
 * Asks a version server whether a newer SDK package exists and, if so, downloads a zip into the
 * app's files directory and extracts it there, reporting every outcome through one
 * SdkVersionUpdateCallback. fetchVersionInfo posts the app id, a per-install id from duid() and
 * the current version code; its response handler either reports an error code or passes the "data"
 * object to latestVersionHandler, which decides whether to download. downloadPatch runs
 * DownloadHelper on a new thread, and its success callback hands over to unzipDexPkg, which
 * extracts the archive and then deletes it. onFinish receives 0 on a finished download, 1 when
 * there is nothing to fetch, and negative codes or 400 for failures.
 */
package com.qualelio.testsdk.version;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qualelio.module.TMSDKVersionHandler;
import com.qualelio.util.UrlRequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {

    static final String VERSION_TAG = "TAOMEESDK_VERSION_MANAGER";
    /**
     * Result codes for onFinish; the failure codes are literals in the methods: -100 request
     * error, -101 malformed JSON, -102 non-zero server result, -103 other exception, -104 download
     * failure, -105 I/O error while downloading, 400 unzip failure.
     */
    public static int NO_NEW_PATCH = 1;
    public static int NEW_PATCH_GETCHA = 0;
    /**
     * downloadPatch writes the archive under this name and unzipDexPkg reads it back under the
     * same name, so both depend on this one value.
     */
    public static String sdkDownloadFileName = "qualelio_dex.zip";
    public static String versionHost = "https://account-api.example/v3/";

    /**
     * Receives download progress and every onFinish result, from the request callback, the
     * download listener, the unzip callback and the download thread.
     */
    private final SdkVersionUpdateCallback sdkVersionUpdateCallback;
    private final Context gameContext;

    public interface SdkVersionUpdateCallback {
        void onProgressUpdate(int percent);

        void onFinish(int code, String msg);
    }

    public VersionManager(Application application, SdkVersionUpdateCallback sdkVersionUpdateCallback) {
        // The application context only supplies getFilesDir(), which is both where the zip is
        // saved and where it is extracted.
        this.gameContext = application;
        this.sdkVersionUpdateCallback = sdkVersionUpdateCallback;
    }

    public void fetchVersionInfo(String gameId) {
        UrlRequestUtil request = new UrlRequestUtil() {
            @Override
            public void runOnUiThread(JSONObject jo, Exception e) {
                // A transport error stops here with -100, and the response is never parsed.
                if (e != null) {
                    sdkVersionUpdateCallback.onFinish(-100, "请求版本信息失败");
                    return;
                }
                try {
                    int result = jo.getInt("result");
                    // A non-zero result is a server-side refusal: result 5 with err_desc "bad app"
                    // reports -102 with "bad app[5]".
                    if (result != 0) {
                        String errDesc = jo.getString("err_desc") + "[" + result + "]";
                        sdkVersionUpdateCallback.onFinish(-102, errDesc);
                        return;
                    }
                    JSONObject sdkVersionInfo = jo.getJSONObject("data");
                    latestVersionHandler(sdkVersionInfo);

                } catch (JSONException parseException) {
                    parseException.printStackTrace();
                    sdkVersionUpdateCallback.onFinish(-101, "版本信息接口返回格式不正确JsonParseE");
                }

            }
        };
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("r", "versionManager");
        requestParams.put("appid", gameId);
        // duid() creates the id on first use, so the first request also persists it.
        requestParams.put("duid", duid());
        requestParams.put("version", Integer.toString(TMSDKVersionHandler.getCurrentSDKVersionCode()));
        request.postAsyncRequest(versionHost, requestParams);
    }

    /**
     * Gives a stable per-install id: on first call the stored value is empty, so a random UUID
     * with its hyphens removed (32 hex characters) is saved with apply(), and later calls return
     * that same string.
     */
    private String duid() {
        SharedPreferences sdkPrefs = TMSDKVersionHandler.getSharedPreferences("QUALELIO-SDK-UUID");

        String uuid = sdkPrefs.getString("sdkUuid", "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor edit = sdkPrefs.edit();
            edit.putString("sdkUuid", uuid);
            edit.apply();
        }
        return uuid;
    }

    /**
     * Every one of the five keys must be present; a missing or mistyped key throws JSONException
     * and reports -101. The privacy version is stored first, so it is saved even when no download
     * follows.
     */
    private void latestVersionHandler(JSONObject data) {
        try {
            String privacyVersion = data.getString("privacy_version");
            TMSDKVersionHandler.setPrivacyVersion(privacyVersion);

            int sdkVersionCode = data.getInt("sdk_version_code");
            String sdkVersionName = data.getString("sdk_version_name");
            String sdkDownloadUrl = data.getString("sdk_download_url");
            int sdkVersionFlag = data.getInt("sdk_version_flag");
            int currentSDKVersionCode = TMSDKVersionHandler.getCurrentSDKVersionCode();
            Log.d(VERSION_TAG, "SDKVersionInfo: " + privacyVersion + ", " + sdkVersionCode + ", " + sdkVersionName + "," +
                    "" + sdkDownloadUrl + "," + sdkVersionFlag + ", 当前SDK版本：" + currentSDKVersionCode);
            // All three conditions must hold: flag 1, server code 12, current code 10 and a
            // non-empty URL start a download, while flag 0, or server code 10 against current 10,
            // reports NO_NEW_PATCH.
            if (sdkVersionFlag > 0 && sdkVersionCode > currentSDKVersionCode &&
                    !TextUtils.isEmpty(sdkDownloadUrl)) {
                // The new version is recorded before the download starts, so it stays saved even
                // if the download or unzip later fails.
                TMSDKVersionHandler.saveLatestSDKVersion(sdkVersionCode, sdkVersionName);
                downloadPatch(sdkDownloadUrl);
            } else {
                sdkVersionUpdateCallback.onFinish(NO_NEW_PATCH, "无需下载");
            }
        } catch (JSONException jException) {
            jException.printStackTrace();
            sdkVersionUpdateCallback.onFinish(-101, "版本信息内容格式不正确JsonParseE");
        } catch (Exception e) {
            e.printStackTrace();
            sdkVersionUpdateCallback.onFinish(-103, e.getMessage());
        }
    }

    private void downloadPatch(String downloadUrl) {
        // Same path unzipDexPkg builds from getFilesDir() and sdkDownloadFileName.
        String patchFilePath = gameContext.getFilesDir().getAbsolutePath() + "/" + sdkDownloadFileName;

        DownloadHelper helper = new DownloadHelper(downloadUrl, patchFilePath, new DownloadHelper.FileDownloadListener() {
            @Override
            public void onSuccess() {
                Log.d(VERSION_TAG, downloadUrl + " 版本zip文件下载成功。准备解压zip并加载dex文件。");
                String filesPath = gameContext.getFilesDir().getAbsolutePath();

                // Extraction targets the same directory that holds the zip, so the files land next
                // to it.
                unzipDexPkg(filesPath, new IProgress() {
                    @Override
                    public void onComplete() {
                        Log.d(VERSION_TAG, "unzip completed!");
                        sdkVersionUpdateCallback.onFinish(NEW_PATCH_GETCHA, "下载并解压成功!");
                    }

                    @Override
                    public void onError(String msg) {
                        sdkVersionUpdateCallback.onFinish(400, msg);
                    }
                });
            }

            @Override
            public void onProgressUpdate(int percent) {
                sdkVersionUpdateCallback.onProgressUpdate(percent);
            }

            @Override
            public void onFail(String errMsg) {
                sdkVersionUpdateCallback.onFinish(-104, errMsg);
            }
        });
        // The download runs on its own thread; an IOException thrown out of downloadFileHandler is
        // reported as -105 rather than through onFail.
        new Thread(() -> {
            try {
                helper.downloadFileHandler();
            } catch (IOException e) {
                e.printStackTrace();
                sdkVersionUpdateCallback.onFinish(-105, "下载SDK版本文件时出错");
            }
        }).start();

    }

    private interface IProgress {
        void onComplete();

        void onError(String msg);
    }

    /**
     * A missing zip counts as success and calls onComplete, not onError. Entries are extracted
     * flat under path and any existing file of the same name is overwritten.
     */
    private static void unzipDexPkg(final String path, final IProgress progress) {
        String zipFilePath = path + "/" + VersionManager.sdkDownloadFileName;
        File zipFile;
        if (!(zipFile = new File(zipFilePath)).exists()) {
            Log.d(VERSION_TAG, "no dex zip file!!!" + zipFilePath);
            progress.onComplete();
            return;
        }
        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(zipFilePath));
            // Each entry's canonical path must start with this base plus a separator: an entry
            // named "../x" resolves to the parent directory, fails the check, and aborts the whole
            // extraction with onError, leaving files already written in place.
            String basePath = new File(path).getCanonicalPath();
            ZipEntry ze;
            while ((ze = is.getNextEntry()) != null) {
                Log.d(VERSION_TAG, "unzip file: " + ze.getName());
                File outFile = new File(path, ze.getName());
                if (!outFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                    throw new IOException("zip entry outside target directory: " + ze.getName());
                }
                try (FileOutputStream fout = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];
                    // Copies the current entry in 1024-byte chunks; read returns -1 at the end of
                    // this entry, not the end of the archive.
                    for (int len = -1; (len = is.read(buffer)) != -1; ) {
                        fout.write(buffer, 0, len);
                        fout.flush();
                    }
                }
            }
            progress.onComplete();
        } catch (IOException e) {
            progress.onError(e.getMessage());
            e.printStackTrace();
        } finally {
            // The zip is deleted after both success and failure, but only when the stream was
            // opened; a failed delete is only logged.
            if (is != null) {
                try {
                    is.close();
                    if (!zipFile.delete()) {
                        Log.d(VERSION_TAG, "delete dex zip fail");
                    }
                } catch (Exception ep) {
                    ep.printStackTrace();
                }
            }
        }
    }
}
