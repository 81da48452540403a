/*
 * Builds a themed button's background as a state list with two entries. While pressed, it shows a
 * solid fill in the press color; for every other state it shows either a gradient or a solid fill
 * in the background color. Both paths apply the same optional decorations from the theme: a
 * 10-unit corner radius, a border stroke and a 3-unit shadow, each multiplied by scaleFactor. A
 * gradient button therefore still shows a flat press color.
 */
package com.solrafen.norranex.config.themes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.solrafen.norranex.ui.drawable.SGradientDrawable;

public abstract class ButtonThemeFactory {
    public static Drawable getBackgroundDrawable(ButtonTheme buttonTheme, double scaleFactor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match. The pressed entry has to come
        // before the wildcard, which matches everything and would otherwise hide it.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, makeBackgroundDrawablePressed(buttonTheme, scaleFactor));
        // The normal drawable is added as a new instance made from its constant state rather than
        // as the object built here.
        stateListDrawable.addState(StateSet.WILD_CARD, makeBackgroundDrawableNormal(buttonTheme, scaleFactor).getConstantState().newDrawable());
        return stateListDrawable;
    }

    /**
     * Maps the target side of the direction to a start-to-end orientation: TO_TOP_LEFT becomes
     * BR_TL, running from bottom right to top left. A null direction throws NullPointerException
     * at the switch.
     */
    private static GradientDrawable.Orientation getOrientation(ButtonTheme.DirectionType directionType) {
        GradientDrawable.Orientation orientation = null;
        switch (directionType) {
            case TO_BOTTOM:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case TO_BOTTOM_LEFT:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case TO_LEFT:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case TO_TOP_LEFT:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;
            case TO_TOP:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case TO_TOP_RIGHT:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case TO_RIGHT:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case TO_BOTTOM_RIGHT:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
        }
        return orientation;
    }

    private static int getType(ButtonTheme.GradientType gradientType) {
        // Stays -1 only if a constant has no case below; both current constants are covered.
        int type = -1;
        switch (gradientType) {
            case TYPE_LINEAR:
                type = GradientDrawable.LINEAR_GRADIENT;
                break;
            case TYPE_RADIAL:
                type = GradientDrawable.RADIAL_GRADIENT;
                break;
        }
        return type;
    }

    private static Drawable makeBackgroundDrawableNormal(ButtonTheme buttonTheme, double scaleFactor) {
        Drawable defaultDrawable;

        if (buttonTheme.hasBackgroundGradient()) {
            defaultDrawable = makeGradientDrawable(buttonTheme, scaleFactor);
        } else {
            defaultDrawable = makeSolidDrawable(buttonTheme, buttonTheme.getBackgroundColor(), scaleFactor);
        }

        return defaultDrawable;
    }

    private static Drawable makeBackgroundDrawablePressed(ButtonTheme buttonTheme, double scaleFactor) {
        return makeSolidDrawable(buttonTheme, buttonTheme.getPressColor(), scaleFactor);
    }

    private static Drawable makeGradientDrawable(ButtonTheme buttonTheme, double scaleFactor) {
        GradientDrawable.Orientation orientation = getOrientation(buttonTheme.getDirectionType());

        SGradientDrawable gradientDrawable = new SGradientDrawable(orientation, buttonTheme.getGradientColors());

        // Only the radial type gets extra calls. Its radius is 0.5 times scaleFactor, so scale 3
        // gives 1.5.
        if (getType(buttonTheme.getGradientType()) == GradientDrawable.RADIAL_GRADIENT) {
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientRadius((float) (0.5f * scaleFactor));
        }
        if (buttonTheme.isHasRoundedCorners()) {
            gradientDrawable.setCornerRadius((int) (10 * scaleFactor));
        }
        if (buttonTheme.isHasBoarder()) {
            gradientDrawable.setStroke((float) (buttonTheme.getBorderWidth() * scaleFactor), buttonTheme.getBorderColor());
        }
        if (buttonTheme.isHasShadow()) {
            // The cast truncates: scale 1.5 gives 4.5 and a shadow of 4.
            gradientDrawable.setShadow((int) (3 * scaleFactor));
        }
        return gradientDrawable;
    }

    /**
     * Shared by the pressed state and the non-gradient normal state. It applies the same corner,
     * border and shadow rules as makeGradientDrawable, so both states keep one outline.
     */
    private static Drawable makeSolidDrawable(ButtonTheme buttonTheme, int color, double scaleFactor) {
        SGradientDrawable solidDrawable = new SGradientDrawable();
        solidDrawable.setColor(color);
        if (buttonTheme.isHasRoundedCorners()) {
            solidDrawable.setCornerRadius((int) (10 * scaleFactor));
        }
        if (buttonTheme.isHasBoarder()) {
            solidDrawable.setStroke((float) (buttonTheme.getBorderWidth() * scaleFactor), buttonTheme.getBorderColor());
        }
        if (buttonTheme.isHasShadow()) {
            solidDrawable.setShadow((int) (3 * scaleFactor));
        }
        return solidDrawable;
    }
}
