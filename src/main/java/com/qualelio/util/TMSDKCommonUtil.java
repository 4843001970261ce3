/*
 * Opens a URL in a full-screen WebviewDialog whose link handler is handleOutlinks alone, and
 * returns the dialog already shown.
 */
package com.qualelio.util;

import android.app.Activity;
import android.net.Uri;

public class TMSDKCommonUtil {

    /**
     * The in-app browser: the url in a WebviewDialog; links of other schemes open outside.
     */
    public static WebviewDialog createWebviewDlg(String url, Activity activity) {
        WebviewDialog dialog = new WebviewDialog(activity, WebviewDialog.THEME);
        // Unlike the account pages, this dialog has no scheme that closes it from a link.
        dialog.handleWebviewUrl((view, link) -> dialog.handleOutlinks(link, Uri.parse(link)));
        dialog.loadWebPage(url);
        return dialog;
    }
}
