package com.solrafen.norranex.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;

/**
 * Gives the background of the list row at a position.
 */
public interface CellViewBackgroundProvider {
    Drawable getBackground(int position);
}
