/*
 * Runs the widget's click actions and fetches weather from the main app. onStartCommand turns each
 * action into one of three things: a bind, a broadcast back to WidgetProvider, or opening the main
 * app. A bind sends one Messenger request, and onWeatherReply spreads the reply over
 * WeatherDataManager, App and preferences before broadcasting it. A screen receiver lives as long
 * as the service.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.PrefsUtil;

public class WeatherClientService extends Service {

    private static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";
    private static final String REQUEST_WEATHER_DAT = "com.weather.widget.weatherclockwidgetspaceservice.REQUEST_WEATHER_DAT";

    private final ScreenListenerReceiver screenListenerReceiver = new ScreenListenerReceiver();

    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off reach only receivers registered at runtime, not ones declared in a
        // manifest, so this receiver is tied to the service's life.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenListenerReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry an action, since switching on a null String throws
        // NullPointerException; unknown actions do nothing.
        switch (intent.getAction()) {
            case REQUEST_WEATHER_DAT:
                requestWeather();
                break;
            case "com.weather.widget.weatherclockwidgetspace.CLICK_REFRESH":
            case "com.weather.widget.weatherclockwidgetspace.CLICK_SKIN":
                WidgetProvider.sendBroadcastAction(this, intent.getAction());
                break;
            case "com.weather.widget.weatherclockwidgetspace.CLICK_WIDGET":
            case "com.weather.widget.weatherclockwidgetspace.CLICK_SETTING":
                new WidgetProvider().launchMainApp(this);
                break;
        }
        return START_NOT_STICKY;
    }

    private void requestWeather() {
        // setPackage makes the bind explicit. If no service matches, as when the main app is
        // missing, no connection arrives and nothing is stored.
        bindService(new Intent(REQUEST_WEATHER_DAT).setPackage(MAIN_APP_PACKAGE), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Message request = Message.obtain();
                // The reply handler runs on the main thread. Inside the lambda, this is the
                // ServiceConnection, so each reply unbinds this one connection.
                request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> {
                    onWeatherReply(reply.getData());
                    unbindService(this);
                    return true;
                }));
                try {
                    new Messenger(service).send(request);
                } catch (RemoteException e) {
                    // A failed send gets no reply, so the connection is released here instead.
                    unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, BIND_AUTO_CREATE);
    }

    private void onWeatherReply(Bundle data) {
        // Without the app's class loader the Bundle can't unparcel WeatherSetModel, whose class
        // the framework loader doesn't know.
        data.setClassLoader(getClassLoader());
        WeatherSetModel weatherSetModel = data.getParcelable("INTENT_KEY_DATA");
        WeatherDataManager.getInstance(this).setWeatherSetModel(weatherSetModel);
        App.getInstance().setWeatherConfig((WeatherConfig) data.getSerializable("INTENT_KEY_CONFIG"));
        // A null path removes the key, because SharedPreferences treats putString with null as
        // remove.
        PrefsUtil.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", data.getString("KEY_LASTEST_WIDGET_BACKGROUND"));
        sendBroadcast(new Intent("com.weather.widget.weatherclockwidgetspace.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", weatherSetModel));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenListenerReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No client can bind; the service is only started.
        return null;
    }
}
