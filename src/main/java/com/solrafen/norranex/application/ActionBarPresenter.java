package com.solrafen.norranex.application;

import android.app.Activity;

import com.solrafen.norranex.config.themes.AppTheme;

/**
 * Styles and drives the action bar of the app's activities.
 */
public interface ActionBarPresenter {

    void applyNavigation(Activity activity, boolean hasBackButton);

    void applyStyle(Activity activity, AppTheme appTheme);

    void setDisplayHomeAsUpEnabled(Activity activity, boolean b);

    void setTitle(Activity activity, String title);
}
