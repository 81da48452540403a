package com.solrafen.norranex.ui.view.advanced.list.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solrafen.norranex.config.themes.AppTheme;

/**
 * Alternates the theme's list colours: even rows take the list background, odd rows the
 * alternate one.
 */
public class DefaultCellViewBackgroundProvider implements CellViewBackgroundProvider {

    private final int backgroundColor;
    private final int altBackgroundColor;

    public DefaultCellViewBackgroundProvider(AppTheme appTheme) {
        this.backgroundColor = appTheme.getListBackgroundColor();
        this.altBackgroundColor = appTheme.getListAltBackgroundColor();
    }

    @Override
    public Drawable getBackground(int position) {
        return new ColorDrawable(position % 2 == 0 ? backgroundColor : altBackgroundColor);
    }
}
