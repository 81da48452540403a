package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A border around a label: its width and corner radius, in unscaled points, and its color.
 */
@Keep
public class Border {

	@SerializedName("color")
	private Color color;
	@SerializedName("radius")
	private double radius;
	@SerializedName("width")
	private double width;

	public Color getColor() {
		return color;
	}

	public double getRadius() {
		return radius;
	}

	public double getWidth() {
		return width;
	}
}
