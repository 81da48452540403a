package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A background image of a label, by its URL.
 */
@Keep
public class Image {

	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
