/*
 * Supplies the drawables of the photo set input: one for the add action and one for the
 * background.
 */
package com.solrafen.norranex.ui.view.MultiplePhotoInput;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface DrawableFactory {
    Drawable getActionDrawable(Context context);

    Drawable getBackgroundDrawable(Context context);
}
