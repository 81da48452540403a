package com.solrafen.norranex.config.themes.common;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The space inside a label's background on each side, in unscaled points.
 */
@Keep
public class Padding {

	@SerializedName("left")
	private double left;
	@SerializedName("top")
	private double top;
	@SerializedName("right")
	private double right;
	@SerializedName("bottom")
	private double bottom;

	public double getBottom() {
		return bottom;
	}

	public double getLeft() {
		return left;
	}

	public double getRight() {
		return right;
	}

	public double getTop() {
		return top;
	}
}
