package com.solrafen.norranex.application;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One face for the support and the framework action bar.
 */
public interface ActionBarWrapper {

    void setBackground(Drawable background);

    void setDisplayHomeAsUpEnabled(boolean b);

    void setTitle(String title);

    void setTypeface(Typeface typeface);

    void show();
}
