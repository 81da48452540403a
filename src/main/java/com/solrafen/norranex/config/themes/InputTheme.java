package com.solrafen.norranex.config.themes;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.config.themes.common.Color;
import com.solrafen.norranex.config.themes.common.CornerRadius;
import com.solrafen.norranex.config.themes.common.Outline;

/**
 * A named look for input fields: background color, outline and corner radii. Inputs name the
 * theme they use; the app theme holds them by name.
 */
@Keep
public class InputTheme {

	@SerializedName("name")
	private String name;
	@SerializedName("backgroundColor")
	private Color backgroundColor;
	@SerializedName("outline")
	private Outline outline;
	@SerializedName("cornerRadius")
	private CornerRadius cornerRadius;

	public InputTheme() {
	}

	public InputTheme(String name, Color backgroundColor, Outline outline, CornerRadius cornerRadius) {
		this.name = name;
		this.backgroundColor = backgroundColor;
		this.outline = outline;
		this.cornerRadius = cornerRadius;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public CornerRadius getCornerRadius() {
		return cornerRadius;
	}

	public String getName() {
		return name;
	}

	public Outline getOutline() {
		return outline;
	}
}
