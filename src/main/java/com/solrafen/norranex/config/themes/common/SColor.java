package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A color as the configuration writes it in an object: red, green, blue and alpha, each from 0
 * to 1. An absent alpha means opaque.
 */
@Keep
public class SColor {

	@SerializedName("red")
	private double red;
	@SerializedName("green")
	private double green;
	@SerializedName("blue")
	private double blue;
	@SerializedName("alpha")
	private double alpha = 1;

	/**
	 * Each component is scaled to 0..255 and rounded; values outside 0..1 are clamped. For
	 * example red 1, green 0.5, blue 0, alpha 1 gives 0xFFFF8000.
	 */
	public int getIntColor() {
		return (toByte(alpha) << 24) | (toByte(red) << 16) | (toByte(green) << 8) | toByte(blue);
	}

	private static int toByte(double component) {
		return (int) Math.round(Math.max(0, Math.min(1, component)) * 255);
	}
}
