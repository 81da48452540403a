package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * What fills a label's background: its color or its image.
 */
@Keep
public enum BackgroundType {
	@SerializedName("color")
	COLOR,
	@SerializedName("image")
	IMAGE
}
