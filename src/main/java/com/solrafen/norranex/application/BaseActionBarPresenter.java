/*
 * Applies navigation and theme styling to an activity's action bar and status bar. It works with
 * either the AppCompat support action bar or the platform action bar. Each public method builds a
 * fresh wrapper through get(), which picks the AppCompat wrapper for an AppCompatActivity and the
 * platform wrapper for any other activity, so the presenter holds no state between calls.
 * applyStyle is final and hands off to the overridable applyStyleInternal, which shows the bar,
 * paints it with the theme's nav bar colour, passes the app typeface to the wrapper and sets a
 * darker status bar colour.
 */
package com.solrafen.norranex.application;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.utils.StylingUtils;

/**
 * Base implementation for ActionBarPresenter
 */
public abstract class BaseActionBarPresenter implements ActionBarPresenter {

    /**
     * Wrapper for activities built on AppCompat, which expose their bar through
     * getSupportActionBar rather than the platform getter.
     */
    private static final class AppCompatActionBarWrapper implements ActionBarWrapper {

        private final AppCompatActivity activity;

        public AppCompatActionBarWrapper(AppCompatActivity activity) {
            this.activity = activity;
        }

        /**
         * The bar is looked up on every call, so when the activity has no support bar each method
         * below quietly does nothing.
         */
        private ActionBar getActionBar() {
            return activity.getSupportActionBar();
        }

        @Override
        public void setBackground(Drawable background) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }

        @Override
        public void setDisplayHomeAsUpEnabled(boolean b) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(b);
            }
        }

        @Override
        public void setTitle(String title) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        @Override
        public void setTypeface(Typeface typeface) {

        }

        @Override
        public void show() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * Fallback wrapper over the platform ActionBar, used for activities that do not extend
     * AppCompatActivity.
     */
    private static final class ActionBarWrapperImpl implements ActionBarWrapper {

        private final Activity activity;

        public ActionBarWrapperImpl(Activity activity) {
            this.activity = activity;
        }

        private android.app.ActionBar getActionBar() {
            return activity.getActionBar();
        }

        @Override
        public void setBackground(Drawable background) {
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }

        @Override
        public void setDisplayHomeAsUpEnabled(boolean b) {
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(b);
            }
        }

        @Override
        public void setTitle(String title) {
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        @Override
        public void setTypeface(Typeface typeface) {

        }

        @Override
        public void show() {
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * The bar is shown first, so the up arrow is set on a visible bar.
     */
    private void applyNavigationInternal(ActionBarWrapper wrapper, boolean hasBackButton) {
        wrapper.show();
        wrapper.setDisplayHomeAsUpEnabled(hasBackButton);
    }

    /**
     * A new wrapper is created on each call and keeps only the activity reference.
     */
    private ActionBarWrapper get(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            return new AppCompatActionBarWrapper((AppCompatActivity) activity);
        }
        return new ActionBarWrapperImpl(activity);

    }

    // Status bar uses the nav bar colour darkened to 75%
    private int getStatusBarColor(AppTheme appTheme) {
        // Color.rgb always returns an opaque colour, so any alpha in the nav bar colour is
        // dropped, and each channel is truncated toward zero: red 200 becomes 150, and green 101
        // becomes 75 from 75.75.
        int color = appTheme.getNavBarColor();
        return Color.rgb(
                (int) (Color.red(color) * 0.75),
                (int) (Color.green(color) * 0.75),
                (int) (Color.blue(color) * 0.75));

    }

    @Override
    public void applyNavigation(Activity activity, boolean hasBackButton) {
        applyNavigationInternal(get(activity), hasBackButton);
    }


    /**
     * Final, so subclasses change styling only by overriding applyStyleInternal, which receives
     * the wrapper already chosen for the activity.
     */
    @Override
    public final void applyStyle(Activity activity, AppTheme appTheme) {
        applyStyleInternal(activity, get(activity), appTheme);
    }

    /**
     * The activity is passed as well as the wrapper because the status bar colour is set on its
     * Window rather than through the action bar.
     */
    protected void applyStyleInternal(Activity activity, ActionBarWrapper wrapper, AppTheme appTheme) {
        wrapper.show();
        wrapper.setBackground(new ColorDrawable(appTheme.getNavBarColor()));
        wrapper.setTypeface(StylingUtils.getAppTypeFace());
        Window window = activity.getWindow();
        window.setStatusBarColor(getStatusBarColor(appTheme));
    }

    /**
     * Builds a fresh wrapper and toggles only the up arrow, without showing the bar the way
     * applyNavigation does.
     */
    @Override
    public void setDisplayHomeAsUpEnabled(Activity activity, boolean b) {
        get(activity).setDisplayHomeAsUpEnabled(b);
    }

    /**
     * Final, and a no-op when the activity has no action bar of the matching kind.
     */
    @Override
    public final void setTitle(Activity activity, String title) {
        get(activity).setTitle(title);
    }

}
