/*
 * Extends ImageView so that a colour state list tint is applied as a plain colour filter,
 * re-picked each time the drawable state changes. The XML tint is read in the constructor and
 * passed to setColorFilter(ColorStateList), which stores it; updateTintColor then applies the
 * colour for the current state.
 */
package com.solrafen.norranex.ui.view.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose android:tint may be a colour state list: the tint follows the view's state
 * (pressed, selected, disabled ...).
 */
public class TintableImageView extends ImageView {

    private static final int[] ATTRS = {android.R.attr.tint};

    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        // Index 0 is android:tint, the only attribute in ATTRS; null when the XML sets none.
        ColorStateList colors = a.getColorStateList(0);
        a.recycle();
        if (colors != null) {
            setColorFilter(colors);
        }
    }

    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        updateTintColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTintColor();
    }

    private void updateTintColor() {
        // Called by ImageView's constructor before the tint is read.
        if (tint != null) {
            // A state the list does not cover falls back to its default colour.
            super.setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()));
        }
    }
}
