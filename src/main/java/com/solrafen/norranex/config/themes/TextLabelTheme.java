package com.solrafen.norranex.config.themes;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.config.themes.common.Color;

/**
 * The text style of advanced labels: font, size in unscaled points, color and shadow color.
 */
@Keep
public class TextLabelTheme {

	@SerializedName("color")
	private Color color;
	@SerializedName("fontName")
	private String fontName;
	@SerializedName("fontSize")
	private float fontSize;
	@SerializedName("shadow")
	private Color shadow;

	public Color getColor() {
		return color;
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public Color getShadow() {
		return shadow;
	}
}
