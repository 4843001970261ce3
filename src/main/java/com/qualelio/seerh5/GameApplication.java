/*
 * Loads the hot-fix file before the rest of application startup runs in super.onCreate.
 */
package com.qualelio.seerh5;

import android.app.Application;

import com.qualelio.testsdk.version.TMHotFixer;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        TMHotFixer.loadHotFixFile(this);
        super.onCreate();
    }
}
