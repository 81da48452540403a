package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

/**
 * A packed ARGB color as a theme gives it ("#AARRGGBB" or "#RRGGBB" in the configuration).
 */
@Keep
public class Color {

	private final int value;

	public Color(int value) {
		this.value = value;
	}

	public int getAlpha() {
		return (value >>> 24) & 0xff;
	}

	public int getBlue() {
		return value & 0xff;
	}

	public int getGreen() {
		return (value >> 8) & 0xff;
	}

	public int getRed() {
		return (value >> 16) & 0xff;
	}

	/**
	 * @return the color as an Android color int
	 */
	public int getValue() {
		return value;
	}
}
