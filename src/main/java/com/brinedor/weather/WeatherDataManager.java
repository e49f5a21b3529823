/*
 * Keeps the latest WeatherSetModel in one process-wide instance. The instance is made on the first
 * getInstance call. WeatherClientService stores each reply here, and readers get it back until the
 * process ends.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;

public class WeatherDataManager {

    private static WeatherDataManager instance;

    private WeatherSetModel weatherSetModel;

    private WeatherDataManager() {
    }

    /**
     * Synchronized, so two threads making the first call at once still share one instance.
     */
    public static synchronized WeatherDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataManager();
        }
        return instance;
    }

    public WeatherSetModel getWeatherSetModel() {
        return weatherSetModel;
    }

    public void setWeatherSetModel(WeatherSetModel weatherSetModel) {
        this.weatherSetModel = weatherSetModel;
    }
}
