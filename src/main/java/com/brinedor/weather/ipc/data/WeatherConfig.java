/*
 * Carries the main app's temperature unit; in the tests, 0 shows Celsius and 1 Fahrenheit.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

public class WeatherConfig implements Serializable {

    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
