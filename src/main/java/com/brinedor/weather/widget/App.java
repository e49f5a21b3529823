/*
 * Exposes the running Application statically and carries the WeatherConfig received from the main
 * app.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {

    private static App instance;

    private WeatherConfig weatherConfig;

    /**
     * Null until onCreate has run; the config stays null until WeatherClientService stores a
     * reply.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }
}
