package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A color as the configuration writes it in an object: red, green and blue from 0 to 255, alpha
 * from 0 to 1. An absent alpha means opaque.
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
	 * Each component is rounded and clamped to 0..255, alpha first scaled to it. For example
	 * red 255, green 128, blue 0, alpha 1 gives 0xFFFF8000.
	 */
	public int getIntColor() {
		return (toByte(alpha * 255) << 24) | (toByte(red) << 16) | (toByte(green) << 8) | toByte(blue);
	}

	private static int toByte(double component) {
		return (int) Math.round(Math.max(0, Math.min(255, component)));
	}
}
