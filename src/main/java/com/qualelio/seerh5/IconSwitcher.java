/*
 * Switches the launcher icon by enabling one launcher component and disabling the current one.
 * getCurrentAlias finds the current entry among the launcher activities. switchIcon disables that
 * entry and then enables the named one. getCurrIconName and switchIcon both use GameAgent's
 * activity, so it must be set.
 */
package com.qualelio.seerh5;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IconSwitcher {
    /**
     * Returns the first launcher entry whose class starts with "com.qualelio.seerh5" and is
     * explicitly enabled. Entries left in the default state do not match, so the QualelioActivity
     * alias is returned instead.
     */
    public static ComponentName getCurrentAlias(Context context) {
        final PackageManager pm = context.getPackageManager();
        final String packageName = context.getPackageName();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        @SuppressLint("QueryPermissionsNeeded")
        List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);

        // Launcher activities of every installed package are returned, so the class-name prefix
        // check limits the match to this app's entries.
        for (ResolveInfo info : launchers) {
            ComponentName currentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (pm.getComponentEnabledSetting(currentName)
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    && currentName.getClassName().indexOf("com.qualelio.seerh5") == 0) {
                return currentName;
            }
        }

        // Return default activity-alias name
        return new ComponentName(packageName, "com.qualelio.seerh5.QualelioActivity");
    }

    public static String getCurrIconName() {
        return getCurrentAlias(GameAgent.getActivity()).getClassName();
    }

    /**
     * newIconName must be a full class name in this app's package. If it names the current entry,
     * that entry is disabled and then enabled again, so it ends up enabled. DONT_KILL_APP keeps
     * the process running during the change.
     */
    public static void switchIcon(String newIconName) {
        final PackageManager pm = GameAgent.getActivity().getPackageManager();
        pm.setComponentEnabledSetting(getCurrentAlias(GameAgent.getActivity()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(GameAgent.getActivity(), newIconName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
