package com.solrafen.norranex.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;

/**
 * For galleries: rows keep no background of their own.
 */
public class CellViewNoBackgroundProvider implements CellViewBackgroundProvider {

    @Override
    public Drawable getBackground(int position) {
        return null;
    }
}
