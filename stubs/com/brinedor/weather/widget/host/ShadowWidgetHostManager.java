package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host gap: Robolectric drops updateAppWidget(ComponentName, RemoteViews), which the widget uses
 * everywhere; this hands it on to each widget of that provider. Registered in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHostManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
