/*
 * Hands out colors from a fixed palette of hex strings and rewrites the alpha byte of packed ARGB
 * ints. getDefaultColor always yields the first palette entry, while getNextColor moves a shared
 * static cursor through the palette and wraps around.
 */
package com.solrafen.norranex.utils;

import android.graphics.Color;

public abstract class ColorUtils {

    private static final String[] colors = {
            "#64A6B5",
            "#7BB2E9",
            "#B8B2B8",
            "#B01532",
            "#82B550",
            "#BF8CBF",
            "#F2BD88",
            "#54CACC",
            "#EBA48D",
            "#854A85",
            "#333399",
            "#F593A5",
            "#8DCCA8",
            "#CC687A",
            "#7590C9",
            "#AB7A71"
    };

    /**
     * Index of the last color returned by getNextColor; one cursor shared by every caller in the
     * process.
     */
    private static int next = 0;

    /**
     * Adjust alpha of color.
     *
     * @param color color to adjust
     * @param alpha alpha to set, 0.0f to 1.0f
     * @return new color
     */
    public static int adjustAlpha(int color, float alpha) {
        if (alpha < 0 || alpha > 1)
            return Color.TRANSPARENT;

        // Clears the old alpha byte and puts in alpha*255 truncated, e.g. 0.5 on 0xFF336699 gives
        // 127 and so 0x7F336699.
        return color &0x00FFFFFF | (((int) (alpha * 255)) << 24);
    }

    public static int getDefaultColor() {
        return Color.parseColor(colors[0]);
    }

    public static int getNextColor() {
        // Incremented before reading, so the first call returns entry 1 rather than the default
        // entry 0; after entry 15 it wraps back to 0.
        next++;
        if (next == colors.length) {
            next = 0;
        }
        return Color.parseColor(colors[next]);
    }
}
