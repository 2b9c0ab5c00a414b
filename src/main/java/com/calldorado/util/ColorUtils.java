/*
 * Blends two packed ARGB colors by linear interpolation of each channel, returning early when the
 * colors match or the ratio is exactly 0 or 1.
 */
package com.calldorado.util;

import android.graphics.Color;

public final class ColorUtils {

    public static int blendColors(int color0, int color1, float ratio) {

        if (color0 == color1)
            return color1;

        if (ratio == 0)
            return color0;
        if (ratio == 1)
            return color1;

        // ARGB % change
        int a = Math.round(Color.alpha(color0) + (float) (Color.alpha(color1) - Color.alpha(color0)) * ratio);
        // Like alpha above, each channel moves ratio of the way from color0 to color1; red 0 to
        // 255 at 0.5 gives 127.5, which rounds to 128.
        int r = Math.round(Color.red(color0) + (float) (Color.red(color1) - Color.red(color0)) * ratio);
        int g = Math.round(Color.green(color0) + (float) (Color.green(color1) - Color.green(color0)) * ratio);
        int b = Math.round(Color.blue(color0) + (float) (Color.blue(color1) - Color.blue(color0)) * ratio);


        return Color.argb(a, r, g, b);
    }
}
