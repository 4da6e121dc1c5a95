package com.belritra.datacapture.barcode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the floating shutter sits. A position set by dragging is saved in the app's preferences, so
 * a rebuilt shutter comes back to it; until then the position given at creation is used.
 */
public final class FloatingPosition {

    private static final String PREFERENCES = "count_floating_shutter_position";

    private final SharedPreferences preferences;
    private final float defaultX;
    private final float defaultY;

    public FloatingPosition(Context context, float x, float y) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        defaultX = x;
        defaultY = y;
    }

    public float getX() {
        return preferences.getFloat("x", defaultX);
    }

    public float getY() {
        return preferences.getFloat("y", defaultY);
    }

    public void setX(float x) {
        preferences.edit().putFloat("x", x).apply();
    }

    public void setY(float y) {
        preferences.edit().putFloat("y", y).apply();
    }
}
