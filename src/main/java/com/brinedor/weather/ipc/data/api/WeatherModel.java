/*
 * Keeps one city's current conditions and owns the Celsius-to-Fahrenheit conversion, which
 * WeatherDailyInfo shares through package access.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/** The current weather of a city; temperatures in Celsius. */
public class WeatherModel implements Serializable {

    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    /**
     * The input is a double, so nothing truncates: 21.6 gives 194.4, then 38.88, then 70.88.
     */
    static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }
}
