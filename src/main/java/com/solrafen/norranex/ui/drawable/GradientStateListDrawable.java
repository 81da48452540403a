/*
 * Draws a top-to-bottom gradient with a border whose color tracks view state: disabled, required
 * or normal. One GradientDrawable is registered for every state, and onStateChange recolors its
 * stroke instead of switching drawables.
 */
package com.solrafen.norranex.ui.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.norranex.forms.R;

public class GradientStateListDrawable extends StateListDrawable {
    private final GradientDrawable gradientDrawable;
    private final int borderWidth;
    private int normalColor; //Normal color
    /**
     * Zero means unset for both colors, so a fully transparent color cannot be chosen; it falls
     * through to the next case.
     */
    private int disableColor = 0; //Disabled color
    private int requiredColor = 0; //Required color

    public GradientStateListDrawable(int[] colors, int borderWidth, int normalColor) {
        super();
        this.borderWidth = borderWidth;
        this.normalColor = normalColor;
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setStroke(borderWidth, normalColor);

        addState(StateSet.WILD_CARD, gradientDrawable);
    }

    private void setBorderColor(int color) {
        if (gradientDrawable == null) {
            return;
        }
        gradientDrawable.setStroke(borderWidth, color);
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so views pass state changes to it even though only one state entry
        // exists.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Counts as disabled unless state_enabled is present. Priority is disabled, then required,
        // then normal: {state_required} with a disable color set gives the disable color;
        // {state_enabled, state_required} gives the required color.
        boolean isDisable = true;
        boolean isRequired = false;
        for (int i : states) {
            if (i == android.R.attr.state_enabled)
                isDisable = false;
            if (i == R.attr.state_required)
                isRequired = true;
        }
        if (isDisable && disableColor != 0) {  //Disabled
            setBorderColor(disableColor);
        } else if (isRequired && requiredColor != 0) { //Required
            setBorderColor(requiredColor);
        } else {
            setBorderColor(normalColor);
        }

        return super.onStateChange(states);
    }

    /**
     * The color setters take effect only on the next state change, not immediately.
     */
    public GradientStateListDrawable setBorderDisableColor(int disableColor) {
        this.disableColor = disableColor;
        return this;
    }

    public GradientStateListDrawable setBorderRequiredColor(int requiredColor) {
        this.requiredColor = requiredColor;
        return this;
    }

    public GradientStateListDrawable setCornerRadius(float radius){
        gradientDrawable.setCornerRadius(radius);
        return this;
    }
}
