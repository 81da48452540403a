/*
 * Holds four per-corner radii, filled by Gson from the topLeft, topRight, bottomRight and
 * bottomLeft keys or set through the four-argument constructor; the getters only return them.
 */
package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The radius of each corner of an input's border, in unscaled points.
 */
@Keep
public class CornerRadius {

	@SerializedName("topLeft")
	private double topLeft;
	@SerializedName("topRight")
	private double topRight;
	@SerializedName("bottomRight")
	private double bottomRight;
	@SerializedName("bottomLeft")
	private double bottomLeft;

	/**
	 * Keys absent from the JSON leave their corner at 0.
	 */
	public CornerRadius() {
	}

	/**
	 * Arguments run clockwise from the top left, so passing them in another order swaps corners.
	 */
	public CornerRadius(double topLeft, double topRight, double bottomRight, double bottomLeft) {
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		this.bottomLeft = bottomLeft;
	}

	public double getBottomLeft() {
		return bottomLeft;
	}

	public double getBottomRight() {
		return bottomRight;
	}

	public double getTopLeft() {
		return topLeft;
	}

	public double getTopRight() {
		return topRight;
	}
}
