/*
 * Answers a compile-time constant, so auto refresh always reads as enabled.
 */
package com.brinedor.weather.widget;

public class FeatureFlags {

    private static final boolean AUTO_REFRESH_ENABLED = true;

    public static boolean isAutoRefreshEnabled() {
        return AUTO_REFRESH_ENABLED;
    }
}
