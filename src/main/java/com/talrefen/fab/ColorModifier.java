package com.talrefen.fab;

import android.graphics.Color;
import android.util.Log;

/**
 * The type ColorModifier.
 */
public class ColorModifier {

    /**
     * The constant LOG_TAG.
     */
    private static final String LOG_TAG = String.format("[UI Tools][%s]", ColorModifier.class.getSimpleName());

    /**
     * Instantiates a new ColorModifier.
     */
    private ColorModifier() {
    }

    /**
     * Modify exposure int.
     *
     * @param colorValue         the color value
     * @param exposureMultiplier the exposure multiplier
     * @return the int
     */
    public static int modifyExposure(final int colorValue, final float exposureMultiplier) {
        // A negative multiplier falls back to 1, so the color comes back with its brightness
        // unchanged.
        final float multiplier = (exposureMultiplier >= 0) ? exposureMultiplier : 1;
        Log.v(LOG_TAG, "Changing color exposure with factor: " + multiplier);
        final float[] hsv = new float[3];
        Color.colorToHSV(colorValue, hsv);
        // Only the value (brightness) channel is scaled. For example, 0.8 lowers V from 0.5 to
        // 0.4, and hue and saturation stay as they are.
        hsv[2] *= multiplier;
        // The single-argument HSVToColor returns an opaque color, so any alpha in colorValue is
        // dropped.
        return Color.HSVToColor(hsv);
    }
}
