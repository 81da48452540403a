/*
 * Holds the colors, font and translucency shared by themed controls; ButtonTheme adds button shape
 * settings on top. Unset fields keep their defaults: font "Verdana", press and tint colors white,
 * background and text colors 0, and translucent false. Colors are packed ARGB ints like those
 * android.graphics.Color produces, so a color of 0 is fully transparent.
 */
package com.solrafen.norranex.config.themes;

import android.graphics.Color;

import androidx.annotation.Keep;

@Keep
public class ControlTheme {
	private int     backgroundColor;
	private String  font                  = "Verdana";
	private int     pressColor            = Color.WHITE;
	private int     textColor;
	private int     tintColor             = Color.WHITE;
	private boolean translucent = false;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getFont() {
		return font;
	}

	public int getPressColor() {
		return pressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTintColor() {
		return tintColor;
	}

	public boolean getTranslucent() {
		return translucent;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setPressColor(int pressColor) {
		this.pressColor = pressColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}

	public void setTranslucent(boolean translucent) {
		this.translucent = translucent;
	}
}
