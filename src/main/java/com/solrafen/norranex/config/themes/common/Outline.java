package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The outline of an input: its style ("border" or "underline"), width in unscaled points, and
 * the colors it takes when normal, focused and required.
 */
@Keep
public class Outline {

	@SerializedName("style")
	private String style;
	@SerializedName("width")
	private double width;
	@SerializedName("color")
	private Color color;
	@SerializedName("focusedColor")
	private Color focusedColor;
	@SerializedName("requiredColor")
	private Color requiredColor;

	public Outline() {
	}

	public Outline(String style, double width, Color color, Color focusedColor, Color requiredColor) {
		this.style = style;
		this.width = width;
		this.color = color;
		this.focusedColor = focusedColor;
		this.requiredColor = requiredColor;
	}

	public Color getColor() {
		return color;
	}

	public Color getFocusedColor() {
		return focusedColor;
	}

	public Color getRequiredColor() {
		return requiredColor;
	}

	public String getStyle() {
		return style;
	}

	public double getWidth() {
		return width;
	}
}
