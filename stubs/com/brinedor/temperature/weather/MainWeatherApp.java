package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * Stand-in for the main weather app, a host program not rebuilt here: install() gives it a launch
 * activity and a service answering each request with the weather, settings and picture it was given.
 */
public final class MainWeatherApp {

    public static final String PACKAGE = "com.brinedor.temperature.weather";
    public static final ComponentName LAUNCH_ACTIVITY = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");

    public static void install(Application app, WeatherSetModel weather, WeatherConfig config, String backgroundPath) {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(LAUNCH_ACTIVITY);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(LAUNCH_ACTIVITY, launcher);

        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), request -> {
            Message reply = Message.obtain();
            Bundle data = reply.getData();
            data.putParcelable("INTENT_KEY_DATA", weather);
            data.putSerializable("INTENT_KEY_CONFIG", config);
            data.putString("KEY_LASTEST_WIDGET_BACKGROUND", backgroundPath);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.weather.widget.weatherclockwidgetspaceservice.REQUEST_WEATHER_DAT").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".WeatherService"), service.getBinder());
    }
}
