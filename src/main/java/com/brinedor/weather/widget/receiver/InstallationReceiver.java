/*
 * Reacts to package install and removal broadcasts for one companion weather package and passes
 * them on to the widget. On an install, it checks a persisted flag so that only the first recorded
 * install does the following: sets the flag, logs an event and broadcasts the install action.
 * WidgetProvider answers that action by showing the settings icon and binding the root click. If
 * AppStatus then reports the package installed, the receiver launches it and starts the periodic
 * refresh alarm. On removal it logs an event and broadcasts the removal action, which
 * WidgetProvider answers by showing the logo and the guarded root click.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.StatLogger;
import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.util.PrefsUtil;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            // The package name comes from the scheme-specific part of the data URI, so a
            // "package:" URI yields just the bare package name compared below.
            String packageName = intent.getData().getSchemeSpecificPart();

            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        //如果是第一次安装
                        if (!PrefsUtil.getBoolean(context, "first_installed", false)) {
                            // The flag is written before the launch, so later ADDED broadcasts for
                            // the same package, such as reinstalls, skip this whole block even if
                            // the launch below throws.
                            PrefsUtil.putBoolean(context, "first_installed", true);

                            StatLogger.logEvent("激活天气主app");
                            WidgetProvider.sendBroadcastAction(context, "com.weather.widget.weatherclockwidgetspace.INSTALLED_MAINAPP");

                            if (AppStatus.isMainAppInstalled(context)) {

                                // Any exception while looking up or starting the launch activity
                                // is swallowed, so the alarm scheduling after it still runs.
                                try {
                                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(launchIntent);
                                } catch (Exception e) {

                                }

                                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

                            }
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        StatLogger.logEvent("移除主天气app");
                        WidgetProvider.sendBroadcastAction(context, "com.weather.widget.weatherclockwidgetspace.REMOVE_MAINAPP");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
