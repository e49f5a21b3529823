package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host gaps: Robolectric drops updateAppWidget(ComponentName, RemoteViews) and partial updates; this
 * hands them on to each widget of that provider, a partial one onto what it shows. Registered in
 * robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHostManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
        for (int id : ids) {
            views.reapply(getViewFor(id).getContext(), getViewFor(id));
        }
    }
}
