/*
 * Opens the personal-centre page through the shared account-page helper and connects its
 * switch-account link to the static iSwitchAccount hook.
 */
package com.qualelio.taomeesdk;

import android.app.Activity;

/**
 * The personal centre of the account server. Its "qualelio<appId>://switchAccount" URI runs
 * iSwitchAccount, which the app sets.
 */
public class QualelioSDKPersonal {

    public interface ISwitchAccount {
        void switchAccount();
    }

    public static ISwitchAccount iSwitchAccount;

    public static void open(Activity activity) {
        // The lambda reads iSwitchAccount only when the switch URI arrives, so the app may set the
        // hook after opening the page.
        QualelioSDKCustomer.openAccountPage(activity, "Personal/index", () -> iSwitchAccount.switchAccount());
    }
}
