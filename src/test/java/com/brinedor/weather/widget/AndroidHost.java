/*
 * Gives the widget tests a scripted Android around WidgetProvider and WeatherClientService under
 * Robolectric. Tests build state with weather, widgetWithMainApp, mainAppAbsent and addWidget, and
 * drive it with broadcast, packageBroadcast, tap and fireAlarm. They then read the widget's views
 * through view, text, shown and image. Work posted to the main looper runs only in idle, and
 * started services run only when runServices or tap hands them to one shared controller.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel.WeatherDailyInfo;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Plays Android's part around the widget: the launcher, the started service, broadcasts, alarms. */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidHost {

    /**
     * Must equal WeatherClientService's private action and the action MainWeatherApp binds.
     */
    static final String REQUEST_WEATHER_DAT = "com.weather.widget.weatherclockwidgetspaceservice.REQUEST_WEATHER_DAT";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected int widget;
    /**
     * Created on the first started intent and reused, so onCreate and its receiver registration
     * happen once per test.
     */
    private ServiceController<WeatherClientService> service;

    /** Oslo, 21.6 °C, and days from Thursday 1 January 2026 on. */
    static WeatherSetModel weather(int days) {
        List<WeatherDailyInfo> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Day i comes i spans of 86400 seconds later, with icon i, maximum 20 + i and minimum
            // 10 + i; day 1 is a Friday at 21°/11°.
            list.add(new WeatherDailyInfo(1767268800L + i * 86400L, i, 20 + i, 10 + i));
        }
        return new WeatherSetModel(new WeatherModel("Oslo", "Light rain", 11, 21.6), new WeatherDailyModel(list));
    }

    /**
     * Installs MainWeatherApp before adding the widget so the widget's first fetch finds it, then
     * runs the started services so the reply gets shown.
     */
    void widgetWithMainApp(int temperatureUnit, String backgroundPath) {
        MainWeatherApp.install(app, weather(7), new WeatherConfig(temperatureUnit), backgroundPath);
        addWidget();
        runServices();
    }

    /** Android binds no service of a package that isn't installed. */
    void mainAppAbsent() {
        // bindService for this action then returns false, so no connection is made.
        shadowOf(app).declareActionUnbindable(REQUEST_WEATHER_DAT);
    }

    /** As on Android, a full update replaces the widget, a partial one adds to it. */
    void addWidget() {
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.weather_widget);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** Robolectric registers manifest receivers by action alone; Android matches the package: data too. */
    void packageBroadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Each receiver gets a fresh instance built by reflection, as Android makes one per
        // broadcast for manifest receivers.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(
                    getClass().getClassLoader(), receiver.activityInfo.name))).onReceive(app, intent);
        }
        idle();
    }

    /** Runs WeatherClientService with each intent started for it (binds are listed too). */
    void runServices() {
        // Idles first so already posted work can start services. Starts queued while one service
        // runs are picked up by the same loop.
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runService(intent);
        }
    }

    private void runService(Intent intent) {
        // Bind intents carry only a package, not a component, so they are skipped; their reply
        // comes through the bind shadow.
        if (intent.getComponent() != null) {
            if (service == null) {
                service = Robolectric.buildService(WeatherClientService.class).create();
            }
            // Flags 0 and start id 0; idle then runs the Messenger round trip and any broadcast
            // the command posted.
            service.withIntent(intent).startCommand(0, 0);
            idle();
        }
    }

    String nextStartedAction() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    void forgetStartedServices() {
        // Empties the queue so later assertions see only new starts.
        while (nextStartedAction() != null) {
        }
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("weather_widget", 0);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    void fireAlarm() {
        // Fires only the earliest scheduled alarm, then delivers what it sent.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
    }

    /** What the tapped intent starts waits for runServices(). */
    void tap(int id) {
        // The click fires the view's pending intent, which queues a service start; only that first
        // start runs here.
        view(id).performClick();
        runService(shadowOf(app).getNextStartedService());
    }

    View view(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }
}
