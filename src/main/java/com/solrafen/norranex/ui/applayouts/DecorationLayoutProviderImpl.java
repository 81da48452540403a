/*
 * Keeps the app theme for subclasses and exposes the navigation background color; the constructor
 * stores the theme and then calls the subclass init hook.
 */
package com.solrafen.norranex.ui.applayouts;

import com.solrafen.norranex.config.themes.AppTheme;

public abstract class DecorationLayoutProviderImpl {

    private AppTheme appTheme;

    public DecorationLayoutProviderImpl(AppTheme appTheme) {
        this.appTheme = appTheme;
        // init runs before subclass constructor bodies, so it may rely only on appTheme.
        init();
    }

    protected AppTheme getAppTheme() {
        return appTheme;
    }

    public int getNavigationBackgroundColor() {
        return appTheme.getNavigationTheme().getBackgroundColor();
    }

    protected abstract void init();
}
