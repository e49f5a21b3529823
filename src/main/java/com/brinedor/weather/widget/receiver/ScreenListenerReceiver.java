/*
 * Turns screen-on events into weather refreshes, at most one every ten minutes. A persisted
 * timestamp in preferences enforces that limit. When the companion app is installed, it
 * reschedules the periodic refresh, which also requests data at once. Otherwise it broadcasts the
 * widget's refresh-click action so WidgetProvider shows its progress spinner. Screen-off is
 * ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.util.PrefsUtil;

public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";
    /**
     * 10 * 60000 = 600000 ms between refreshes.
     */
    private static final long MIN_REFRESH_INTERVAL_MS = 10 * PeriodicRefreshReceiver.ONE_MINUTE_MS;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    private void refreshOnScreenOn(Context context) {

        //检测10分钟一次
        long lastRefresh = PrefsUtil.getLong(context, "screen_on", 0L);
        long nowTime = System.currentTimeMillis();
        // With the default 0 the check passes on any real clock; with last 1000000 and now 1500000
        // the gap is 500000 < 600000, so it returns. The time is stored only when a refresh goes
        // ahead, so the window counts from the last refresh, not the last screen-on.
        if (nowTime - lastRefresh < MIN_REFRESH_INTERVAL_MS) {
            return;
        } else {
            PrefsUtil.putLong(context, "screen_on", nowTime);
        }

        if (AppStatus.isMainAppInstalled(context)) {
            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        } else {
            WidgetProvider.sendBroadcastAction(context, "com.weather.widget.weatherclockwidgetspace.CLICK_REFRESH");
        }
    }
}
