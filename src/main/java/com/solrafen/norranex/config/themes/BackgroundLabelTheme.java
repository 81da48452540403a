/*
 * Plain data holder that Gson fills from a label background JSON object, with each field bound to
 * the key named in its @SerializedName. Keys absent from the JSON leave their fields null.
 * BackgroundLabelThemeFactory reads the border and color from it and treats a null border as a
 * plain fill. The setters let code build or adjust an instance directly.
 */
package com.solrafen.norranex.config.themes;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.config.themes.common.BackgroundType;
import com.solrafen.norranex.config.themes.common.Border;
import com.solrafen.norranex.config.themes.common.Color;
import com.solrafen.norranex.config.themes.common.Image;
import com.solrafen.norranex.config.themes.common.Padding;

@Keep
public class BackgroundLabelTheme {
	@SerializedName("border")
	private Border border;

	@SerializedName("color")
	private Color color;

	@SerializedName("imageUrl")
	private String imageUrl;

	@SerializedName("img")
	private Image img;

	@SerializedName("padding")
	private Padding padding;

	@SerializedName("type")
	private BackgroundType type;

	public Border getBorder() {
		return border;
	}

	public Color getColor() {
		return color;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Image getImg() {
		return img;
	}

	public Padding getPadding() {
		return padding;
	}

	public BackgroundType getType() {
		return type;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImg(Image img) {
		this.img = img;
	}

	public void setPadding(Padding padding) {
		this.padding = padding;
	}

	public void setType(BackgroundType type) {
		this.type = type;
	}
}
