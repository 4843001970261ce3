/*
 * Main Unity activity. On create it registers itself with GameAgent and initializes TMSDKAgent,
 * and on destroy it tears both down. getResources forces a default configuration on every call.
 * The back key is intercepted to show an exit confirmation, built by reflection from whichever
 * AlertDialog.Builder class can be loaded. Activity results are forwarded to the
 * IQualelioThirdListener singleton.
 */
package com.qualelio.seerh5;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.qualelio.taomeesdk.IQualelioThirdListener;
import com.qualelio.util.LogUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GameActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameAgent.setMainActivity(this);
        TMSDKAgent.init();
    }

    @Override
    protected void onDestroy() {
        // The SDK is shut down before the activity's own teardown, the reverse of the order in
        // onCreate.
        TMSDKAgent.onDestroy();
        super.onDestroy();
        // Clears the shared reference only if it still points here, so a newer GameActivity that
        // has registered is not cleared.
        if (GameAgent.getActivity() == this) {
            GameAgent.setMainActivity(null);
        }
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults, which include fontScale 1. As a result,
        // the system font-size setting does not scale the app's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * True when Class.forName can load the named class, false on ClassNotFoundException.
     */
    private boolean checkClassExists(String className){
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Confirms exit by running UnityPlayerActivity's onBackPressed.
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GameActivity.super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("TMSDK-Bridge","GameActivity onKeyUp  onKeyUp=========>");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("TMSDK-Bridge","GameActivity KeyEvent.KEYCODE_BACK  onKeyUp=========>");
            // The dialog is built on the UI thread, while the key event is consumed right away.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  Object builderInstance = null;
                                  Class<?> builderClass = null;
                                  Constructor<?> constructor = null;
                                  try {
                                      // First tries the builder from the "gbsdk" support package.
                                      // Any failure here leaves one or more of the three variables
                                      // null.
                                      builderClass = Class.forName("gbsdk.android.support.v7.app.AlertDialog$Builder");
                                      constructor = builderClass.getConstructor(Context.class);
                                      builderInstance = constructor.newInstance(GameActivity.this);
                                  } catch (Exception e) {
                                      LogUtil.d("TAOMEESDK", "builderClass error1 :" + e.getMessage());
                                  }
                                  try {
                                      // Falls back to the androidx builder when any step of the
                                      // first attempt failed.
                                      if (builderClass == null || constructor == null || builderInstance == null) {
                                          builderClass = Class.forName("androidx.appcompat.app.AlertDialog$Builder");
                                          constructor = builderClass.getConstructor(Context.class);
                                          builderInstance = constructor.newInstance(GameActivity.this);
                                      }
                                      // Methods are looked up on whichever builder class was
                                      // loaded, by name and exact parameter types, so the same
                                      // calls work for either builder.
                                      Method setTitleMethod = builderClass.getMethod("setTitle", CharSequence.class);
                                      setTitleMethod.invoke(builderInstance, "退出游戏");

                                      Method setMessageMethod = builderClass.getMethod("setMessage", CharSequence.class);
                                      setMessageMethod.invoke(builderInstance, "是否退出游戏？");

                                      // A dynamic proxy stands in for
                                      // DialogInterface.OnClickListener. Any call made on it, such
                                      // as onClick when the button is pressed, runs the default
                                      // back handling and returns null.
                                      Object positiveButtonClickListener = Proxy.newProxyInstance(
                                              DialogInterface.OnClickListener.class.getClassLoader(),
                                              new Class<?>[]{DialogInterface.OnClickListener.class},
                                              (proxy, method, args) -> {
                                                  GameActivity.super.onBackPressed(); // 执行确定按钮的逻辑
                                                  return null;
                                              });

                                      Method setPositiveButtonMethod = builderClass.getMethod("setPositiveButton",CharSequence.class, DialogInterface.OnClickListener.class);        
                                      setPositiveButtonMethod.invoke(builderInstance, "确定", positiveButtonClickListener);

                                      Method setNegativeButtonMethod = builderClass.getMethod("setNegativeButton", CharSequence.class, DialogInterface.OnClickListener.class);
                                      // A null listener means the negative button only dismisses
                                      // the dialog.
                                      setNegativeButtonMethod.invoke(builderInstance, "取消", null);

                                      Method showMethod = builderClass.getMethod("show");
                                      showMethod.invoke(builderInstance);

                                  } catch (Exception e) {
                                      LogUtil.d("TAOMEESDK", "AlertDialog error :" + e.getMessage());
                                      LogUtil.d("TAOMEESDK", "stacktrace");
                                      // If neither builder can be used or any reflective call
                                      // fails, the default back handling runs without asking.
                                      GameActivity.super.onBackPressed();
                                  }
                              }
                          }
            );

            // Returning true keeps the back key from reaching UnityPlayerActivity's onKeyUp.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ShareResult", "ShareResult " + resultCode + "  ");
        // Every result is forwarded, whatever the request code.
        IQualelioThirdListener.getInstance().onResultListener(requestCode, resultCode, data);
    }


}
