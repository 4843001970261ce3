/*
 * Counts started activities in one lifecycle callback registered on the application. When the
 * count crosses zero, it records a logout or a login on QualelioSDK, but only while a user token
 * exists.
 */
package com.qualelio.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qualelio.taomeesdk.QualelioSDK;

/**
 * Watches the app going to the background and back to the front (no activity started / one
 * started again) and records them as logout and login while a user is logged in.
 */
public class AppFBHelper {

    public static void setListener(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The state lives in the callback object, so every call to setListener adds a separate
            // counter that records on its own.
            private int startedActivities = 0;
            private boolean inBackground = false;

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count, so going from 0 to 1 is the return to
                // the front. inBackground starts false, so the app's first start records no login.
                if (startedActivities++ == 0 && inBackground) {
                    inBackground = false;
                    if (QualelioSDK.getInstance().getUserToken() != null) {
                        QualelioSDK.getInstance().addUserLoginRecord();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: with two activities started, stopping one leaves 1 and records nothing;
                // stopping the second reaches 0, marks the app as in the background and records a
                // logout.
                if (--startedActivities == 0) {
                    inBackground = true;
                    if (QualelioSDK.getInstance().getUserToken() != null) {
                        QualelioSDK.getInstance().addUserLogoutRecord();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
