/*
 * Small static helpers for the base activity: a boolean flag in the default shared preferences, a
 * check whether a package is installed, and a shortcut to the more-apps dialog.
 */
package talnotia.com.kode4ulib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class KUtils {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a getBoolean that follows at once already
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details. Any name the package manager doesn't know
            // lands in the catch and counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the two-tile more-apps dialog of the hosting activity.
     */
    public static void moreApp(Context context) {
        ((TalnoTiaMainV2018Version2) context).showMoreApp();
    }
}
