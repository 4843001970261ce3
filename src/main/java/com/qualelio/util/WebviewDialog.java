/*
 * A full-screen dialog with a back button over a WebView that has JavaScript and DOM storage
 * enabled. Callers install a URL handler with handleWebviewUrl and then call loadWebPage, which
 * loads the page and shows the dialog. handleOutlinks is the common fallback for links the handler
 * does not claim, and getErrDescription turns a result URI's query into JSON.
 */
package com.qualelio.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * A full-screen dialog with a back button above a WebView. Pages of the SDK report to the app by
 * loading URIs, which handleWebviewUrl hands to the caller.
 */
public class WebviewDialog extends Dialog {

    /**
     * Full-screen theme without an action bar, passed by every caller in this code.
     */
    public static final int THEME = android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen;

    /**
     * Kept so that handleOutlinks can start external activities.
     */
    protected Activity gameActivity;
    protected WebView webView;
    private final Button backButton;

    public interface WebviewUrlLoadingInterface {
        boolean catchUri(WebView view, String url);
    }

    public WebviewDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.gameActivity = activity;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        backButton = new Button(activity);
        backButton.setText("返回");
        // The back button steps back through the page history, then closes the dialog.
        backButton.setOnClickListener(v -> {
            // webView is read at click time, after the constructor has assigned it.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismiss();
            }
        });
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links loading inside the view until handleWebviewUrl
        // replaces it.
        webView.setWebViewClient(new WebViewClient());
        root.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the WebView all the height the button leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    public void setBackHidden() {
        backButton.setVisibility(View.GONE);
    }

    public void loadWebPage(String url) {
        LogUtil.d("QUALELIO-WEBVIEW", "load: " + url);
        // The handler from handleWebviewUrl should already be installed, since every link the page
        // follows goes to the client set at that moment.
        webView.loadUrl(url);
        show();
    }

    public void handleWebviewUrl(final WebviewUrlLoadingInterface urlLoading) {
        // Replaces the client set in the constructor. A true from catchUri stops the WebView from
        // loading the URL; false lets it load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading.catchUri(view, url);
            }
        });
    }

    /**
     * http and https pages stay in the view (false); any other scheme is handed to the app that
     * handles it (true).
     */
    public boolean handleOutlinks(String url, Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        // Returns true even when no app takes the URI, so the WebView never tries to load the
        // unknown scheme itself.
        try {
            gameActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            LogUtil.d("QUALELIO-WEBVIEW", "no app for " + url);
        }
        return true;
    }

    /**
     * The URI's query as a JSON object, e.g. "?code=3&message=x" gives {"code":"3","message":"x"}.
     */
    public JSONObject getErrDescription(Uri uri) {
        JSONObject description = new JSONObject();
        try {
            // For an opaque URI such as mailto:x, getQueryParameterNames throws, and the catch
            // returns the object filled so far, which is empty here. For a repeated name,
            // getQueryParameter keeps the first value.
            for (String name : uri.getQueryParameterNames()) {
                description.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return description;
    }
}
