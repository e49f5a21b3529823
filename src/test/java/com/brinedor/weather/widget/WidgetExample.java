/*
 * Prints what a new widget shows after MainWeatherApp served it seven days in Celsius with no
 * background and Refresh was tapped. The output covers city, description, today's range, each
 * forecast row, and whether the refresh button and progress are visible.
 */
package com.brinedor.weather.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The start: the main app's stand-in serves a newly added widget, then Refresh is tapped. */
public class WidgetExample extends AndroidHost {

    @Test
    public void run() {
        widgetWithMainApp(0, null);
        tap(R.id.iv_refresh);
        System.out.println(text(R.id.city) + ", " + text(R.id.weather_des) + ", today " + text(R.id.max_min));
        ViewGroup days = (ViewGroup) view(R.id.linearLayout);
        for (int i = 0; i < days.getChildCount(); i++) {
            System.out.println(((TextView) days.getChildAt(i).findViewById(R.id.item_week)).getText() + " "
                    + ((TextView) days.getChildAt(i).findViewById(R.id.item_temp)).getText());
        }
        System.out.println("Refresh button " + shown(R.id.iv_refresh) + ", progress " + shown(R.id.progress));
    }
}
