/*
 * Decides from the package manager whether the main app is installed, and lets periodic refresh
 * follow exactly that answer.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppStatus {

    private static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which becomes
            // false.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPeriodicRefreshAllowed(Context context) {
        return isMainAppInstalled(context);
    }
}
