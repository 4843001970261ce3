/*
 * Displays a titled web page whose address and title arrive as the protocolUrl and protocolName
 * extras, which the login dialog's protocol links supply. onCreate binds the views before initData
 * configures and loads the WebView. Both the on-screen back control and the hardware back key step
 * back through the page history first. They finish the activity only when no earlier page remains.
 */
package com.qualelio.numbersdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProtocolActivity extends Activity {
    private WebView mWebView;
    private RelativeLayout protocolBack;
    private TextView protocolTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_protocol);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        Intent intent = getIntent();
        String protocolUrl = intent.getStringExtra("protocolUrl");
        String protocolName= intent.getStringExtra("protocolName");
        protocolTitle.setText(protocolName);

        // JavaScript, zoom with built-in controls and window opening by script are enabled.
        // LOAD_NO_CACHE makes the page load from the network instead of the cache.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(protocolUrl);
    }

    private void setListener() {
        protocolBack.setOnClickListener(v -> {
            // Steps back through the page history before closing, and closes directly if there is
            // no WebView.
            if (null != mWebView) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        });
    }

    private void initView() {
        protocolBack = findViewById(R.id.phone_number_protocol_back);
        protocolTitle = findViewById(R.id.phone_number_protocol_title);
        mWebView = findViewById(R.id.phone_number_protocol_web);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back a page. Back with no history finishes only on the first key
        // event, so repeats from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
