/*
 * Uses the platform's light sans-serif family in normal style.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class FontUtil {

    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
