/*
 * Draws a home-screen weather widget with RemoteViews and routes its taps to WeatherClientService.
 * Weather data arrives either as a parcelable in a custom broadcast or, in onUpdate, from
 * WeatherDataManager's cached model. updateWeatherViews fills in the city, description, icon,
 * current temperature in the configured unit, today's range and up to four forecast rows. Other
 * custom broadcasts, including those from InstallationReceiver and ScreenListenerReceiver, swap
 * the setting slot between logo and settings icon, rebind the root click, show a five-second
 * refresh spinner or reload the stored background. Most changes go out as partial updates to every
 * instance of this provider, so views not touched keep their last state.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.StatLogger;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.AppStatus;
import com.brinedor.weather.widget.util.FontUtil;
import com.brinedor.weather.widget.util.PrefsUtil;
import com.brinedor.weather.widget.util.DateUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Path of the background image, read from preferences by refreshBackground on each call rather
	 * than kept as a cache.
	 */
	private String lastWidgetBackground;
	/**
	 * Becomes true once updateWeatherViews gets a non-null model on this instance; while false,
	 * onUpdate draws from the cached data instead.
	 */
	private boolean weatherUpdated = false;

    /**
     * Sends a broadcast carrying only an action; any exception is printed and swallowed so callers
     * carry on.
     */
    public static void sendBroadcastAction(Context context, String intentAction) {
        try {
            context.sendBroadcast(new Intent(intentAction));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// The super call dispatches the standard widget broadcasts to onUpdate, onEnabled,
		// onDeleted and onDisabled; the switch below handles only this widget's custom actions,
		// and other actions do nothing.
		super.onReceive(context, intent);

		switch (intent.getAction()) {
			case "com.weather.widget.weatherclockwidgetspace.ACTION_UPDATE_WEATHER":
				// A missing extra yields null, which updateWeatherViews ignores; -1 is passed as
				// the widget id, while the views are pushed to every instance.
				WeatherSetModel data = intent.getParcelableExtra("INTENT_KEY_DATA");
				updateWeatherViews(context, -1, data);
				break;
			case "com.weather.widget.weatherclockwidgetspace.CLICK_REFRESH":
				StatLogger.logEvent("点击刷新按钮");
				showRefreshProgress(context);
				break;
			case "com.weather.widget.weatherclockwidgetspace.CLICK_SKIN":
				refreshBackground(context);
				break;
			// Install swaps in the settings icon, which sends CLICK_SETTING, and binds the root to
			// CLICK_WIDGET; removal restores the logo, which sends CLICK_WIDGET, with the guarded
			// root bind.
			case "com.weather.widget.weatherclockwidgetspace.INSTALLED_MAINAPP":
                showSettingIcon(context);
				bindRootClick(context);
				break;
			case "com.weather.widget.weatherclockwidgetspace.REMOVE_MAINAPP":
                StatLogger.logEvent("移除主天气app");
                showLogoSetting(context);
				bindRootClickSafe(context);
				break;
			default:
				break;
		}
	}

	/**
	 * 重新获取当前appwidget背景。
	 * @param context
	 */
	private void refreshBackground(Context context) {
		lastWidgetBackground = PrefsUtil.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
		// A null or empty stored path leaves the current background in place.
		if (lastWidgetBackground != null && !lastWidgetBackground.equals("")) {

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
			Bitmap bitmapFromPath = BitmapUtil.decodeFile(lastWidgetBackground);

			// The decoded file goes straight through BitmapUtil.scaleBitmap with factor 2, and
			// only the background view is part of this partial update.
			views.setImageViewBitmap(R.id.widget_background, BitmapUtil.scaleBitmap(bitmapFromPath, 2));
			ComponentName componentName = new ComponentName(context, WidgetProvider.class);
			partiallyUpdateAppWidget(context, componentName, views);
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // schedulePeriodicRefresh also requests weather at once, so each system update pass
        // triggers a data request and restarts the half-hour alarm.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        if(!weatherUpdated){
            WeatherDataManager dataManager = WeatherDataManager.getInstance(context);
            WeatherSetModel data = dataManager.getWeatherSetModel();
            if (data != null) {
                updateWeatherViews(context, 0, data);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        StatLogger.logEvent("添加桌面小部件");
        // onEnabled runs when the first instance is placed, which starts the alarm even before any
        // onUpdate.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisabled(Context context) {
        StatLogger.logEvent("移除桌面小部件");
        // Runs when the last instance is removed: the client service is stopped and the alarm
        // cancelled before the framework's own handling.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

	/**
	 * 显示刷新状态。
	 * @param context
	 */
	private void showRefreshProgress(final Context context) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		// The refresh button is made invisible rather than gone, so it keeps its space while the
		// progress view shows.
		views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
		views.setViewVisibility(R.id.progress, View.VISIBLE);

		PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

		// The task builds its own RemoteViews and runs on the Timer's thread after 5 * 1000 = 5000
		// ms. It restores the refresh button and removes the progress view whether or not new data
		// has arrived.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
				ComponentName componentName = new ComponentName(context, WidgetProvider.class);
				views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
				views.setViewVisibility(R.id.progress, View.GONE);
				partiallyUpdateAppWidget(context, componentName, views);
			}
		};

		// Each call creates a separate Timer, so rapid taps schedule separate restores.
		Timer timer = new Timer();
		timer.schedule(timerTask, 5 * PeriodicRefreshReceiver.ONE_SECOND_MS);

		// The spinner state is pushed after the timer is armed; both updates are partial, so the
		// later restore touches only these two views.
		partiallyUpdateAppWidget(context, componentName, views);
	}

	/**
	 * 加载天气数据。
	 *
	 * @param context
	 * @param weatherSetModel
	 */
	public void updateWeatherViews(Context context, int widgetId, WeatherSetModel weatherSetModel) {
		// Nothing is drawn unless the set, its current model and the app config are all non-null.
		if (weatherSetModel != null) {
			final WeatherModel weatherModel = weatherSetModel.getWeatherModel();
			if (weatherModel != null) {
                weatherUpdated = true;
				WeatherConfig config = App.getInstance().getWeatherConfig();
				if (config != null) {
					ComponentName componentName = new ComponentName(context, WidgetProvider.class);
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
					views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
					views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
					views.setViewVisibility(R.id.loading_error, View.GONE);
					views.setTextViewText(R.id.city, weatherModel.getCity());
					views.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
					// This first push is a full update, replacing what each instance shows with
					// just these visibility and text settings. refreshBackground then re-applies
					// the stored background, and everything set on views below goes out in the
					// partial update at the end.
					AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
					refreshBackground(context);
					int temSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
					views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));
					//默认摄氏度
					if (config.getTemperatureUnit() == 0) {
						// The value is cast to int, which truncates toward zero, and
						// Locale.ENGLISH keeps ASCII digits: 21.7 gives "21°" and -3.6 gives
						// "-3°". Unit 0 selects the Celsius getters; any other value selects the
						// Fahrenheit ones.
						views.setImageViewBitmap(R.id.temp, BitmapUtil.textToBitmap(context,String.format(Locale.ENGLISH, "%d°", ((int) weatherModel.getCurrentTemp())),
								FontUtil.getTypeface(), temSize, Color.WHITE));
					} else {
						views.setImageViewBitmap(R.id.temp, BitmapUtil.textToBitmap(context, String.format(Locale.ENGLISH, "%d°", ((int) weatherModel
								.getCurrentTempFah())), FontUtil.getTypeface(), temSize, Color.WHITE));
					}
					// The setting icon and root click are pushed by the called methods as their
					// own partial updates; only the skin and refresh taps are recorded in views.
					bindClickIntents(context, views);
					WeatherDailyModel model = weatherSetModel.getDailyModel();
					if (model != null && model.getWeathers() != null) {
						List<WeatherDailyModel.WeatherDailyInfo> weathers = null;
						// At most five daily entries are used: the first fills today's max/min and
						// the rest become up to four rows. Seven days gives subList(0, 5), so one
						// range text plus four rows; an empty list only clears the rows.
						if (model.getWeathers().size() > 5) {
							weathers = model.getWeathers().subList(0, 5);
						} else {
							weathers = model.getWeathers();
						}
						// Clearing the container first keeps repeated updates from stacking extra
						// rows.
						views.removeAllViews(R.id.linearLayout);
						for (int i = 0; i < weathers.size(); i++) {
							WeatherDailyModel.WeatherDailyInfo dailyInfo = weathers.get(i);
							if (i == 0) {
								if (config.getTemperatureUnit() == 0) {
									views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°",
											((int) dailyInfo.getTempMax()), ((int) dailyInfo.getTempMin())));
								} else {
									views.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°",
											((int) dailyInfo.getTempMaxFah()), ((int) dailyInfo.getTempMinFah())));
								}
							} else {
								RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.item);
								//默认摄氏度
								if (config.getTemperatureUnit() == 0) {
									item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",
											((int) dailyInfo.getTempMax()), ((int) dailyInfo.getTempMin())));
								} else {
									item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",
											((int) dailyInfo.getTempMaxFah()), ((int) dailyInfo.getTempMinFah())));
								}
								// Each row's weekday label comes from the entry's dt via DateUtil,
								// and its icon uses the same mapping as the current weather icon.
								item.setTextViewText(R.id.item_week, DateUtil.formatWeekDay(dailyInfo.getDt()));
								item.setImageViewResource(R.id.item_weather, getWeatherIconRes(dailyInfo.getWeatherIconID()));
								views.addView(R.id.linearLayout, item);
							}
						}
					}
					partiallyUpdateAppWidget(context, componentName, views);
				}
			}
		}
	}

	/**
	 * 获取天气ICON。
	 *
	 * @param weatherIconID
	 * @return
	 */
	public int getWeatherIconRes(int weatherIconID) {
		// IDs outside 1 to 19, including 0 and negatives, fall back to the clear image; several
		// IDs share an image, such as 6 and 7 both giving brokenclouds.
		int imageId = R.mipmap.clear;
		switch (weatherIconID) {
			case 1:
				imageId = R.mipmap.nt_clear;
				break;
			case 2:
				imageId = R.mipmap.fewclouds;
				break;
			case 3:
				imageId = R.mipmap.nt_fewclouds;
				break;
			case 4:
				imageId = R.mipmap.scatteredclouds;
				break;
			case 5:
				imageId = R.mipmap.nt_scatteredclouds;
				break;
			case 6:
				imageId = R.mipmap.brokenclouds;
				break;
			case 7:
				imageId = R.mipmap.brokenclouds;
				break;
			case 8:
				imageId = R.mipmap.fog;
				break;
			case 9:
				imageId = R.mipmap.fog;
				break;
			case 10:
				imageId = R.mipmap.hazy;
				break;
			case 11:
				imageId = R.mipmap.rain;
				break;
			case 12:
				imageId = R.mipmap.rain;
				break;
			case 13:
				imageId = R.mipmap.rain;
				break;
			case 14:
				imageId = R.mipmap.rain;
				break;
			case 15:
				imageId = R.mipmap.snow;
				break;
			case 16:
				imageId = R.mipmap.tstorms;
				break;
			case 17:
				imageId = R.mipmap.snow;
				break;
			case 18:
				imageId = R.mipmap.snow;
				break;
			case 19:
				imageId = R.mipmap.rain;
				break;
		}

		return imageId;
	}

	/**
	 * Opens the companion package's launch activity in a new task; any exception while finding or
	 * starting it is printed and swallowed.
	 */
	public void launchMainApp(Context context) {
		try {
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage("com.brinedor.temperature.weather");
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(launchIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the logo in the setting slot with a tap that sends CLICK_WIDGET to
	 * WeatherClientService; it is chosen when the companion app is not installed.
	 */
	public void showLogoSetting(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
		try {
			// Each service PendingIntent here uses request code 0; they stay distinct because
			// their Intent actions differ, and FLAG_UPDATE_CURRENT reuses the existing one with
			// the same action.
			views.setOnClickPendingIntent(R.id.iv_setting,
					PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).
                            setAction("com.weather.widget.weatherclockwidgetspace.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		partiallyUpdateAppWidget(context, componentName, views);
	}

	public void showSettingIcon(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
		// Same slot as showLogoSetting but with the settings image and the CLICK_SETTING action;
		// here a PendingIntent error is not caught and reaches the caller.
		views.setOnClickPendingIntent(R.id.iv_setting,
				PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).
                        setAction("com.weather.widget.weatherclockwidgetspace.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		partiallyUpdateAppWidget(context, componentName, views);
	}

	/**
	 * Binds a tap anywhere on the root layout to CLICK_WIDGET; unlike bindRootClick, a failure is
	 * printed and the then empty update is still pushed.
	 */
	public void bindRootClickSafe(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		try {
			views.setOnClickPendingIntent(R.id.relativeLayout,
					PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).
                            setAction("com.weather.widget.weatherclockwidgetspace.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		partiallyUpdateAppWidget(context, componentName, views);
	}

	public void bindRootClick(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

		views.setOnClickPendingIntent(R.id.relativeLayout,
				PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).
                        setAction("com.weather.widget.weatherclockwidgetspace.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		partiallyUpdateAppWidget(context, componentName, views);
	}

	/**
	 * Applies only the actions recorded in views to every instance of this provider, leaving all
	 * other views as they were.
	 */
	private void partiallyUpdateAppWidget(Context context, ComponentName componentName, RemoteViews views) {
		AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(
				AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), views);
	}

	private void bindClickIntents(Context context, RemoteViews views) {
		// The setting icon and the root click both follow the installed state: the logo with the
		// guarded bind when the companion app is absent, the settings icon with the plain bind
		// when present.
		if (!AppStatus.isMainAppInstalled(context)) {
			showLogoSetting(context);
		} else {
			showSettingIcon(context);
		}
		if (!AppStatus.isMainAppInstalled(context)) {
			bindRootClickSafe(context);
		} else {
			bindRootClick(context);
		}

		Intent skinIntent = new Intent(context, WeatherClientService.class);
		skinIntent.setAction("com.weather.widget.weatherclockwidgetspace.CLICK_SKIN");
		// Skin and refresh taps start WeatherClientService with their actions rather than
		// broadcasting to this provider.
		views.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent refreshIntent = new Intent(context, WeatherClientService.class);
		refreshIntent.setAction("com.weather.widget.weatherclockwidgetspace.CLICK_REFRESH");
		views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
