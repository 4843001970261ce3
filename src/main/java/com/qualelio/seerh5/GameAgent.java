/*
 * Static bridge between native code and Unity. It holds the current GameActivity, runs work on the
 * UI thread and shows toasts. It also sends string messages to Unity's "NativeBridge" object
 * through its OnCallback method.
 */
package com.qualelio.seerh5;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class GameAgent {

    private static GameActivity sActivity;
    private static String gameObject;

    public static void setMainActivity(GameActivity activity) {
        GameAgent.sActivity = activity;
    }

    public static GameActivity getActivity() {
        return sActivity;
    }

    public static void exitApplication() {
        final int pid = android.os.Process.myPid();
        Log.i("Unity", String.format("Exit application by kill process[%d]", pid));
        // Ends the process at once, without running further activity lifecycle callbacks.
        android.os.Process.killProcess(pid);
    }

    public static void runOnUiThread(final Runnable activityRunnable) {
        final Activity activity = getActivity();
        // Without an activity, the runnable runs on a new background thread, not on the UI thread.
        if (activity != null)
            activity.runOnUiThread(activityRunnable);
        else
            new Thread(activityRunnable).start();
    }

    public static void showToast(final String message) {
        // A local copy, so the runnable uses the same activity even if sActivity changes before it
        // runs.
        final GameActivity activity = sActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });

    }

    public static void invokeUnity(String msg) {
        Log.i("GameAgent", "--> invoke unity: " + msg);
        UnityPlayer.UnitySendMessage("NativeBridge", "OnCallback", msg);
    }


    public static void reloadGame() {
        // Sends a plain string, not a NativeMessage JSON payload.
        invokeUnity("RELOAD_MAIN_GAME");
    }
}
