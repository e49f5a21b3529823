/*
 * Runs the widget's background weather refresh on a repeating alarm. schedulePeriodicRefresh
 * requests weather data at once through WeatherClientService, then replaces any existing alarm
 * with an inexact half-hour repeating one. That alarm's broadcast returns to onReceive, which
 * requests data again. Both paths do nothing while FeatureFlags disables auto refresh, and
 * onReceive also requires AppStatus to allow it. cancelPeriodicRefresh removes the alarm by
 * rebuilding an equal PendingIntent.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.FeatureFlags;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {

	public static final long LONG_INTERVAL_MS = 1000000L;
	// Indicates the weather data is going to refresh
	public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.weatherclockwidgetspace.receiver.action.widget.PERIODIC_ALARM";

	// Util time constants
	public static final int ONE_SECOND_MS = 1000;
	/**
	 * Derived values: ONE_MINUTE_MS is 60 * 1000 = 60000 and ONE_HOUR_MS is 60 * 60000 = 3600000.
	 */
	public static final int ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
	public static final int ONE_HOUR_MS = 60 * ONE_MINUTE_MS;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!FeatureFlags.isAutoRefreshEnabled()){
			return;
		}

		if (!AppStatus.isPeriodicRefreshAllowed(context)){
			return;
		}

		if (intent != null) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
				case PERIODIC_ALARM_ACTION:
					// Only the alarm action triggers a data request; any other non-null action
					// falls through with no effect.
					WeatherClientService.sendAction(context, "com.weather.widget.weatherclockwidgetspaceservice.REQUEST_WEATHER_DAT");
					break;
			}
		}
	}

	public static void schedulePeriodicRefresh(Context context) {

		if (!FeatureFlags.isAutoRefreshEnabled()){
			return;
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		WeatherClientService.sendAction(context, "com.weather.widget.weatherclockwidgetspaceservice.REQUEST_WEATHER_DAT");

		// Request code 0, this receiver class and PERIODIC_ALARM_ACTION identify the alarm, and
		// cancelPeriodicRefresh must build the same Intent for its cancel to match.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0,
				new Intent(context, PeriodicRefreshReceiver.class).
                        setAction(PERIODIC_ALARM_ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling first leaves a single alarm after repeated calls, with its first fire half an
		// hour from this call rather than on the earlier timing.
		am.cancel(operation);
		// repeat every 30 minutes
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR,
				operation);
	}

	public static void cancelPeriodicRefresh(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating a new
		// one; AlarmManager.cancel then matches alarms by intent equality.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0,
				new Intent(context, PeriodicRefreshReceiver.class).
                        setAction(PERIODIC_ALARM_ACTION),
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(operation);
	}

}
