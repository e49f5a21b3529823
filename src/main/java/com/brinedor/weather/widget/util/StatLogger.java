/*
 * Writes each event to logcat at info level under tag StatLogger.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

public class StatLogger {

    private static final String TAG = "StatLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
