/*
 * Holds the forecast as a list of days, each with a time, an icon id and Celsius extremes. Every
 * part is Serializable so WeatherSetModel can parcel it, and Fahrenheit values are computed on
 * each call.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherDailyModel implements Serializable {

    /**
     * Typed as ArrayList rather than List because the List interface is not Serializable, and this
     * field must be.
     */
    private final ArrayList<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        // Copies the given list, so later changes to the caller's list don't reach the model; a
        // null list throws NullPointerException.
        this.weathers = new ArrayList<>(weathers);
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /** One day: dt in seconds since the epoch, temperatures in Celsius. */
    public static class WeatherDailyInfo implements Serializable {

        private final long dt;
        private final int weatherIconID;
        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(long dt, int weatherIconID, double tempMax, double tempMin) {
            this.dt = dt;
            this.weatherIconID = weatherIconID;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * A maximum of 20 °C gives 20 * 9 / 5 + 32 = 68.
         */
        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }
    }
}
