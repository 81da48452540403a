/*
 * Builds the fallback input theme from the app's color resources. create reads four colors from
 * the given Resources, wraps each in Color, and combines them with a fixed outline width and one
 * radius shared by all four corners into an InputTheme under the constant name.
 */
package com.solrafen.norranex.config.themes;

import android.content.res.Resources;

import com.norranex.forms.R;
import com.solrafen.norranex.config.themes.common.Color;
import com.solrafen.norranex.config.themes.common.CornerRadius;
import com.solrafen.norranex.config.themes.common.Outline;

public abstract class DefaultInputThemeFactoryKt {

    private static final String DEFAULT_INPUT_THEME_NAME = "defaultInputTheme";
    private static final double DEFAULT_OUTLINE_WIDTH = 1;
    private static final double DEFAULT_CORNER_RADIUS = 4;

    /**
     * The theme inputs use when they name none: a bordered field with the app's input colors,
     * an outline 1 point wide and corners of 4 points.
     */
    static final InputTheme create(Resources resources) {
        // Each call reads the resources again and returns new objects, so callers cannot count on
        // getting the same instance twice.
        Outline outline = new Outline("border", DEFAULT_OUTLINE_WIDTH,
                new Color(resources.getColor(R.color.normal_input_border_color)),
                new Color(resources.getColor(R.color.focused_input_border_color)),
                new Color(resources.getColor(R.color.required_input_border_color)));
        CornerRadius cornerRadius = new CornerRadius(DEFAULT_CORNER_RADIUS, DEFAULT_CORNER_RADIUS,
                DEFAULT_CORNER_RADIUS, DEFAULT_CORNER_RADIUS);
        return new InputTheme(DEFAULT_INPUT_THEME_NAME,
                new Color(resources.getColor(R.color.normal_input_background_color)), outline, cornerRadius);
    }
}
