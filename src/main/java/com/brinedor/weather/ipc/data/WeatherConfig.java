package com.brinedor.weather.ipc.data;

import java.io.Serializable;

public class WeatherConfig implements Serializable {

    private final int temperatureUnit;

    /** @param temperatureUnit 0 for Celsius, anything else for Fahrenheit */
    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
