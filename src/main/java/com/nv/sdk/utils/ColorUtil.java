package com.nv.sdk.utils;

import android.graphics.Color;

import com.meicam.sdk.NvsColor;

public class ColorUtil {

    /** "#rrggbb" (or "#aarrggbb") to channels 0..1; an unreadable string gives opaque white. */
    public static NvsColor parseNvsColor(String color) {
        int value;
        try {
            value = Color.parseColor(color);
        } catch (RuntimeException e) {
            value = Color.WHITE;
        }
        return new NvsColor(Color.red(value) / 255f, Color.green(value) / 255f, Color.blue(value) / 255f, Color.alpha(value) / 255f);
    }
}
