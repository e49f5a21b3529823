/*
 * Checks the widget's jobs end to end through AndroidHost. These cover showing broadcast weather,
 * launcher updates, removal, fetching from the main app, taps, package changes, alarms, screen-on
 * and parceling. Tests that need no fetch feed weather straight into the update broadcast; the
 * others install MainWeatherApp.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;

public class WidgetJobsTest extends AndroidHost {

    private void showWeather() {
        // App holds no config until a fetch, so one is set before the broadcast.
        App.getInstance().setWeatherConfig(new WeatherConfig(0));
        broadcast(new Intent("com.weather.widget.weatherclockwidgetspace.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", weather(7)));
    }

    private Bitmap bitmap(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private void savePicture(String path) {
        // commit writes before returning, so the next tap reads the path.
        prefs().edit().putString("KEY_LASTEST_WIDGET_BACKGROUND", path).commit();
    }

    @Test
    public void showsWeatherAndAtMostFourMoreDays() {
        addWidget();
        showWeather();
        assertFalse(shown(R.id.loading_error));
        assertEquals("Oslo", text(R.id.city));
        // Current icon id 11 is expected as the rain image.
        assertEquals(R.mipmap.rain, image(R.id.icon_weather));
        assertTrue(bitmap(R.id.temp).getWidth() > 0);
        // Today's range comes from day 0 (20°/10°); of seven days, only days 1 to 4 get rows, the
        // first a Friday at 21°/11°.
        assertEquals("20°/10°", text(R.id.max_min));
        assertEquals(4, ((ViewGroup) view(R.id.linearLayout)).getChildCount());
        assertEquals("Fri", text(R.id.item_week));
        assertEquals("21°/11°", text(R.id.item_temp));
    }

    @Test
    public void launcherUpdateShowsHeldWeatherAndAsksForMore() {
        addWidget();
        forgetStartedServices();
        WeatherDataManager.getInstance(app).setWeatherSetModel(weather(2));
        App.getInstance().setWeatherConfig(new WeatherConfig(0));
        // Weather held in WeatherDataManager shows without a fetch. The update still queues a
        // request and a repeating alarm every 30 minutes (1,800,000 ms).
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        assertEquals("Oslo", text(R.id.city));
        assertEquals(REQUEST_WEATHER_DAT, nextStartedAction());
        assertEquals(30 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void lastWidgetRemovedStopsServiceAndAlarm() {
        addWidget();
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Called directly, as the launcher would when the last widget goes.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void fetchesWeatherFromMainAppInFahrenheit() {
        widgetWithMainApp(1, "/sky.png");
        assertEquals("/sky.png", prefs().getString("KEY_LASTEST_WIDGET_BACKGROUND", null));
        // Unit 1 shows Fahrenheit with the fraction dropped: 21 °C is 69.8 and 11 °C is 51.8,
        // shown as 69° and 51°.
        assertEquals("68°/50°", text(R.id.max_min));
        assertEquals("69°/51°", text(R.id.item_temp));
    }

    @Test
    public void withoutMainAppRequestBodyTapAndScreenOnEndQuietly() {
        mainAppAbsent();
        addWidget();
        runServices();
        // No bind means no reply, so the error view stays up.
        assertTrue(shown(R.id.loading_error));
        showWeather();
        assertEquals(R.mipmap.weather_logo, image(R.id.iv_setting));
        tap(R.id.relativeLayout);
        assertNull(shadowOf(app).getNextStartedActivity());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shown(R.id.progress));
    }

    @Test
    public void refreshShowsProgressAndFetches() {
        widgetWithMainApp(0, null);
        // Cleared so the later assert proves the fetch stored new weather.
        WeatherDataManager.getInstance(app).setWeatherSetModel(null);
        tap(R.id.iv_refresh);
        assertFalse(shown(R.id.iv_refresh));
        assertTrue(shown(R.id.progress));
        // The old text stays while progress shows; the fetch itself runs only in runServices.
        assertEquals("Oslo", text(R.id.city));
        runServices();
        assertNotNull(WeatherDataManager.getInstance(app).getWeatherSetModel());
    }

    @Test
    public void skinShowsTheSavedPictureOnly() {
        widgetWithMainApp(0, null);
        tap(R.id.iv_skin);
        // With no saved path the background gets no drawable at all.
        assertNull(((ImageView) view(R.id.widget_background)).getDrawable());
        savePicture("/none.png");
        tap(R.id.iv_skin);
        // An undecodable file still sets a drawable, but one with no bitmap.
        assertNull(bitmap(R.id.widget_background));
        // Resolved against the working directory, so the test must run from the module root.
        savePicture("src/main/res/mipmap/clear.png");
        tap(R.id.iv_skin);
        assertEquals(24, bitmap(R.id.widget_background).getWidth());
        assertEquals("Oslo", text(R.id.city));
    }

    @Test
    public void settingsIconAndBodyOpenMainApp() {
        widgetWithMainApp(0, null);
        tap(R.id.relativeLayout);
        assertEquals(MainWeatherApp.LAUNCH_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent());
        tap(R.id.iv_setting);
        assertEquals(MainWeatherApp.LAUNCH_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void mainAppInstallHandledTheFirstTimeOnly() {
        addWidget();
        // Installed after the widget, so only the broadcast below can react to it.
        MainWeatherApp.install(app, weather(2), new WeatherConfig(0), null);
        forgetStartedServices();
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MainWeatherApp.PACKAGE);
        assertEquals(MainWeatherApp.LAUNCH_ACTIVITY, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(R.mipmap.icon_settings, image(R.id.iv_setting));
        assertEquals(REQUEST_WEATHER_DAT, nextStartedAction());
        // A second add starts no activity, so the first-install handling is remembered.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MainWeatherApp.PACKAGE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainAppRemovedShowsLogo() {
        widgetWithMainApp(0, null);
        // Another package's removal leaves the settings icon in place.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.other.app");
        assertEquals(R.mipmap.icon_settings, image(R.id.iv_setting));
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MainWeatherApp.PACKAGE);
        assertEquals(R.mipmap.weather_logo, image(R.id.iv_setting));
    }

    @Test
    public void periodicAlarmFetchesWhileMainAppIsThere() {
        addWidget();
        forgetStartedServices();
        fireAlarm();
        // Without the main app the alarm queues no start.
        assertNull(nextStartedAction());
        MainWeatherApp.install(app, weather(2), new WeatherConfig(0), null);
        fireAlarm();
        assertEquals(REQUEST_WEATHER_DAT, nextStartedAction());
    }

    @Test
    public void screenOnFetchesAtMostOnceInTenMinutes() {
        widgetWithMainApp(0, null);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST_WEATHER_DAT, nextStartedAction());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextStartedAction());
        // Backdating the stored screen_on time by 600000 ms, ten minutes, lets the next screen-on
        // fetch again.
        prefs().edit().putLong("screen_on", System.currentTimeMillis() - 600000).commit();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST_WEATHER_DAT, nextStartedAction());
    }

    @Test
    public void weatherSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        weather(2).writeToParcel(parcel, 0);
        // Rewinds so reading starts where writing began; day 1's maximum is 20 + 1 = 21, compared
        // exactly.
        parcel.setDataPosition(0);
        assertEquals(21, WeatherSetModel.CREATOR.createFromParcel(parcel).getDailyModel().getWeathers().get(1).getTempMax(), 0);
    }
}
