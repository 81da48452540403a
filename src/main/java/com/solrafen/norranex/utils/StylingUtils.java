/*
 * Resolves Typeface objects and style constants for text through the application's fonts provider
 * and theme.
 */
package com.solrafen.norranex.utils;

import android.graphics.Typeface;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.themes.AppTheme;

public abstract class StylingUtils {

    public static Typeface getTypeFaceOneOf(String... fonts) {
        return GlobalApplication.getInstance().getFontsProvider().getTypeFaceOneOf(fonts);
    }

    /**
     * Uses the theme's global font, or null when no theme is set, and always passes "Verdana"
     * after it as a second choice to the fonts provider.
     */
    public static Typeface getAppTypeFace() {
        final AppTheme applicationTheme = GlobalApplication.getInstance().getApplicationTheme();
        final String appFont = applicationTheme != null ? applicationTheme.getGlobalFont() : null;
        return GlobalApplication.getInstance().getFontsProvider().getTypeFaceOneOf(appFont, "Verdana");
    }

    /**
     * Exact lowercase match only: null, "Bold" or any other string yields Typeface.NORMAL.
     */
    public static int getStyleByName(String fontStyle) {
        int typefaceStyle = Typeface.NORMAL;
        if ("bold".equals(fontStyle)) {
            typefaceStyle = Typeface.BOLD;
        } else if ("italic".equals(fontStyle)) {
            typefaceStyle = Typeface.ITALIC;
        } else if ("bolditalic".equals(fontStyle)) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        }
        return typefaceStyle;
    }
}
