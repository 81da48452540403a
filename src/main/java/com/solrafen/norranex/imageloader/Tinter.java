package com.solrafen.norranex.imageloader;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables on every API level.
 */
public final class Tinter {

    private Tinter() {
    }

    /**
     * A tintable copy of the drawable whose tint follows the given state colours; use the returned
     * drawable in place of the original.
     */
    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
