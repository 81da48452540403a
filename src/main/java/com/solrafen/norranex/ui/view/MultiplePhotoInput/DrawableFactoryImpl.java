/*
 * Builds state-dependent drawables for the multiple photo input from the input theme and a scale
 * factor. Both factory methods go through MultiplePhotoBackground, which yields a
 * StateListDrawable of bordered shapes. The action drawable is the dashed variant with a tinted
 * add-photo icon layered on top, and the background drawable is the solid variant.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import com.norranex.forms.R;
import com.solrafen.norranex.config.themes.InputTheme;
import com.solrafen.norranex.config.themes.InputThemeBackground;
import com.solrafen.norranex.config.themes.common.CornerRadius;
import com.solrafen.norranex.imageloader.FixedSizeDrawable;
import com.solrafen.norranex.imageloader.Tinter;

class DrawableFactoryImpl implements DrawableFactory {
    private final double scale;
    private final InputTheme inputTheme;

    DrawableFactoryImpl(double scale, InputTheme inputTheme) {
        this.scale = scale;
        this.inputTheme = inputTheme;
    }

    private Drawable getBackgroundBorderDrawable(boolean isDashedLine, Resources resources) {
        // The disabled border color and the disabled background color from resources are passed to
        // the builder as its two default colors, in that order.
        int borderColor = resources.getColor(R.color.disabled_input_border_color);
        int backgroundColor = resources.getColor(R.color.disabled_input_background_color);

        return new MultiplePhotoBackground(isDashedLine, scale, inputTheme, borderColor, backgroundColor)
                .getDrawable();
    }

    @Override
    public Drawable getActionDrawable(Context context) {
        final Resources resources = context.getResources();
        int iconSize = resources.getDimensionPixelOffset(R.dimen.input_icon_size);
        int disabledBorderColor = resources.getColor(R.color.disabled_input_border_color);
        int borderColor = resources.getColor(R.color.normal_input_border_color);
        int requiredColor = inputTheme.getOutline().getRequiredColor().getValue();

        // A ColorStateList takes the first matching row, so required+enabled must come before
        // plain enabled, and the wildcard comes last to catch every disabled state. A required
        // enabled input tints the icon with the theme's required color, an enabled one with the
        // normal border color, and anything else with the disabled border color.
        int[][] stateList = new int[][]{
                {R.attr.state_required, android.R.attr.state_enabled},
                {android.R.attr.state_enabled},
                StateSet.WILD_CARD
        };
        int[] colors = new int[]{
                requiredColor,
                borderColor,
                disabledBorderColor};

        ColorStateList colorList = new ColorStateList(stateList, colors);

        // mutate keeps changes off the drawable shared through resources. A new instance made from
        // its constant state is then wrapped to exactly iconSize by iconSize before tinting.
        Drawable original = ContextCompat.getDrawable(context, R.drawable.ic_add_a_photo_black_48dp).mutate();
        Drawable icon = new FixedSizeDrawable(original.getConstantState().newDrawable(), iconSize, iconSize);
        icon = Tinter.tint(icon, colorList);
        Drawable backgroundBorderDrawable = getBackgroundBorderDrawable(true, context.getResources());
        // Layers draw in array order, so the icon sits on top of the dashed border shape.
        return new LayerDrawable(new Drawable[]{backgroundBorderDrawable, icon});
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        return getBackgroundBorderDrawable(false, context.getResources());
    }

    private class MultiplePhotoBackground extends InputThemeBackground {
        private final boolean isDashedLine;
        private final int defaultDisabledBackgroundColor;
        private final CornerRadius cornerRadius;

        MultiplePhotoBackground(boolean isDashedLine, double scale, InputTheme inputTheme, int defaultBackgroundColor, int defaultDisabledBackgroundColor) {
            super(scale, inputTheme, defaultBackgroundColor);
            this.defaultDisabledBackgroundColor = defaultDisabledBackgroundColor;
            this.cornerRadius = inputTheme.getCornerRadius();
            this.isDashedLine = isDashedLine;
        }

        @Override
        public Drawable getDrawable() {
            // StateListDrawable also uses the first matching entry, so the most specific states
            // come first. Required wins over focused, and WILD_CARD at the end covers the disabled
            // state.
            final StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{R.attr.state_required, android.R.attr.state_focused, android.R.attr.state_enabled},
                    makeRequiredDrawable());
            drawable.addState(new int[]{R.attr.state_required, android.R.attr.state_enabled},
                    makeRequiredDrawable());
            drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
                    makeFocusedDrawable());
            drawable.addState(new int[]{android.R.attr.state_enabled},
                    makeNormalDrawable());
            drawable.addState(StateSet.WILD_CARD, makeDisabledDrawable());
            return drawable;
        }

        @Override
        public int getDisabledBackgroundColor() {
            // When disabled, the dashed variant returns getBackgroundColor(), and the solid one
            // returns the disabled default passed to the constructor.
            return isDashedLine ? getBackgroundColor() : defaultDisabledBackgroundColor;
        }

        @Override
        public Drawable makeDrawable(int backgroundColor, int borderColor) {
            final int borderWidth = getOutlineWidth();
            final GradientDrawable drawable = makeShapeDrawable(backgroundColor, borderWidth, borderColor);

            if (isDashedLine) {
                // Re-applies the stroke with dashes and gaps of 10 pixels each, replacing the
                // stroke already on this shape.
                drawable.setStroke(borderWidth, borderColor, 10f, 10);
            }

            // Without a theme corner radius, the shape keeps the corners makeShapeDrawable gave
            // it.
            if (cornerRadius != null) {
                // GradientDrawable expects eight values, an x and a y radius per corner, in the
                // order top-left, top-right, bottom-right, bottom-left. Each value is the theme
                // value times getScale(); for example, a top-left radius of 4 at scale 2.5 gives
                // 10 pixels.
                drawable.setCornerRadii(new float[]{
                        (float) (cornerRadius.getTopLeft() * getScale()),
                        (float) (cornerRadius.getTopLeft() * getScale()),

                        (float) (cornerRadius.getTopRight() * getScale()),
                        (float) (cornerRadius.getTopRight() * getScale()),

                        (float) (cornerRadius.getBottomRight() * getScale()),
                        (float) (cornerRadius.getBottomRight() * getScale()),

                        (float) (cornerRadius.getBottomLeft() * getScale()),
                        (float) (cornerRadius.getBottomLeft() * getScale())
                });
            }

            return drawable;
        }
    }
}
