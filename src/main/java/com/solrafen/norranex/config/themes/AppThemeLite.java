/*
 * Holds the three base colors AppTheme fills while parsing; the background starts as white, and
 * the navigation bar and foreground colors start as 0.
 */
package com.solrafen.norranex.config.themes;

import android.graphics.Color;

import androidx.annotation.Keep;

@Keep
public class AppThemeLite {
	protected int navBarColor;
	protected int foregroundColor;
	protected int backgroundColor = Color.WHITE;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getNavBarColor() {
		return navBarColor;
	}
}
