/*
 * Opens account-server pages in a WebviewDialog. open shows the customer page; openAccountPage,
 * also used by QualelioSDKPersonal, builds the URL from loginHost, the app id and the current
 * token, and routes the links the page follows.
 */
package com.qualelio.taomeesdk;

import android.app.Activity;
import android.net.Uri;

import com.qualelio.util.WebviewDialog;

/**
 * The customer-service page of the account server, for the logged-in user.
 */
public class QualelioSDKCustomer {

    public static void open(Activity activity) {
        openAccountPage(activity, "Customer/index", null);
    }

    /**
     * An account page on QualelioSDK.loginHost with the app id and the user's token. Its
     * "qualelio<appId>://" URIs close it; "switchAccount" also runs onSwitchAccount when given.
     */
    static void openAccountPage(Activity activity, String page, Runnable onSwitchAccount) {
        QualelioSDK qualelioSDK = QualelioSDK.getInstance();
        String scheme = "qualelio" + qualelioSDK.getAppId();
        // appendQueryParameter percent-encodes values, so "Customer/index" goes out as
        // r=Customer%2Findex.
        Uri.Builder url = Uri.parse(QualelioSDK.loginHost).buildUpon()
                .appendQueryParameter("r", page)
                .appendQueryParameter("appid", qualelioSDK.getAppId());
        Token userToken = qualelioSDK.getUserToken();
        // With no logged-in user, the URL carries only r and appid.
        if (userToken != null) {
            url.appendQueryParameter("token", userToken.token);
        }
        WebviewDialog dialog = new WebviewDialog(activity, WebviewDialog.THEME);
        dialog.handleWebviewUrl((view, link) -> {
            Uri uri = Uri.parse(link);
            // A link outside the app's own scheme goes to handleOutlinks: http and https stay in
            // the page, and other schemes open in an external app.
            if (!scheme.equals(uri.getScheme())) {
                return dialog.handleOutlinks(link, uri);
            }
            // The dialog is dismissed before the callback runs, so the page is already closed when
            // onSwitchAccount runs.
            dialog.dismiss();
            if (onSwitchAccount != null && "switchAccount".equals(uri.getAuthority())) {
                onSwitchAccount.run();
            }
            return true;
        });
        dialog.loadWebPage(url.toString());
    }
}
