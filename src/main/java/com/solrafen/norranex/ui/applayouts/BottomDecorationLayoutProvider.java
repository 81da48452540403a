/*
 * Supplies item icon and label colors for bottom navigation from the navigation theme: selected
 * items get the select foreground color, all others the plain foreground color. Both lists are
 * built once by init during construction.
 */
package com.solrafen.norranex.ui.applayouts;

import android.content.res.ColorStateList;
import android.util.StateSet;

import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.themes.NavigationTheme;

public class BottomDecorationLayoutProvider extends DecorationLayoutProviderImpl {
    /**
     * No initializers here: init fills these from the superclass constructor, and an initializer
     * would overwrite them afterwards.
     */
    private ColorStateList itemIconColor;
    private ColorStateList itemTextColor;

    public BottomDecorationLayoutProvider(AppTheme appTheme) {
        super(appTheme);
    }

    public ColorStateList getItemIconTintList() {
        return itemIconColor;
    }

    public ColorStateList getItemTextColor() {
        return itemTextColor;
    }

    @Override
    protected void init() {
        NavigationTheme navigationTheme = getAppTheme().getNavigationTheme();
        // The selected spec must come before the wildcard, because the first matching spec wins.
        itemTextColor = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, StateSet.WILD_CARD},
                new int[]{navigationTheme.getSelectForegroundColor(), navigationTheme.getForegroundColor()});
        itemIconColor = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, StateSet.WILD_CARD},
                new int[]{navigationTheme.getSelectForegroundColor(), navigationTheme.getForegroundColor()});
    }
}
