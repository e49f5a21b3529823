package com.brinedor.weather.widget.util;

import android.util.Log;

/** The widget's usage events; with no statistics service to send them to, they go to the log. */
public class StatLogger {

    private static final String TAG = "StatLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
