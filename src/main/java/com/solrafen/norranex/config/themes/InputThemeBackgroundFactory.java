/*
 * Chooses an InputThemeBackground by outline style and returns its state-list drawable.
 * "underline" gives a shape whose top, left and right strokes lie outside the bounds and which
 * keeps the normal fill when disabled. "border" and any other style give a rectangle with
 * per-corner radii and the default disabled fill from resources. Both take the default disabled
 * outline color from resources.
 */
package com.solrafen.norranex.config.themes;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;

import com.norranex.forms.R;
import com.solrafen.norranex.config.themes.common.CornerRadius;

public abstract class InputThemeBackgroundFactory {
	public static Drawable getDrawable(double scaleFactor, InputTheme inputTheme, @NonNull Resources defaultResources) {
		InputThemeBackground inputThemeBackground;

		int defaultDisabledOutlineColor = defaultResources.getColor(R.color.disabled_input_border_color);

		// A switch on a String calls hashCode on it, so a null style throws NullPointerException;
		// an unrecognised style takes the default branch.
		switch (inputTheme.getOutline().getStyle()) {
			case "underline":
				inputThemeBackground = new UnderlineBackground(scaleFactor, inputTheme, defaultDisabledOutlineColor);
				break;
			case "border":
				default:
				// Read only on this branch, since only the bordered shape uses a separate disabled
				// fill.
				int defaultDisabledBackgroundColor = defaultResources.getColor(R.color.disabled_input_background_color);
				inputThemeBackground = new BorderBackground(scaleFactor, inputTheme, defaultDisabledOutlineColor, defaultDisabledBackgroundColor);
				break;
		}

		return inputThemeBackground.getDrawable();
	}

	private static class BorderBackground extends InputThemeBackground {
		private CornerRadius cornerRadius;

		private final int defaultDisabledBackgroundColor;

		BorderBackground(double scale, InputTheme inputTheme, int defaultDisabledOutlineColor,
						 int defaultDisabledBackgroundColor) {
			super(scale, inputTheme, defaultDisabledOutlineColor);

			this.cornerRadius = inputTheme.getCornerRadius();

			this.defaultDisabledBackgroundColor = defaultDisabledBackgroundColor;
		}

		@Override
		public int getDisabledBackgroundColor() {
			return defaultDisabledBackgroundColor;
		}

		@Override
		public Drawable makeDrawable(int backgroundColor, int outlineColor) {
			final int outlineWidth = getOutlineWidth();

			GradientDrawable background = makeShapeDrawable(backgroundColor, outlineWidth, outlineColor);

			// GradientDrawable expects eight values, an x and a y radius per corner clockwise from
			// top left, so each corner's value is written twice: topLeft 4 at scale 2 gives 8 for
			// both.
			background.setCornerRadii(new float[]{
					(float) (cornerRadius.getTopLeft() * getScale()),
					(float) (cornerRadius.getTopLeft() * getScale()),
					(float) (cornerRadius.getTopRight() * getScale()),
					(float) (cornerRadius.getTopRight() * getScale()),
					(float) (cornerRadius.getBottomRight() * getScale()),
					(float) (cornerRadius.getBottomRight() * getScale()),
					(float) (cornerRadius.getBottomLeft() * getScale()),
					(float) (cornerRadius.getBottomLeft() * getScale())});

			return background;
		}
	}

	private static class UnderlineBackground extends InputThemeBackground {

		UnderlineBackground(double scale, InputTheme inputTheme, int defaultDisabledOutlineColor) {
			super(scale, inputTheme, defaultDisabledOutlineColor);
		}

		@Override
		public int getDisabledBackgroundColor() {
			// A disabled underline field keeps the theme's background color; only the outline
			// switches to the disabled default.
			return getBackgroundColor();
		}

		@Override
		public Drawable makeDrawable(int backgroundColor, int outlineColor) {
			final int outlineWidth = getOutlineWidth();

			GradientDrawable shapeDrawable = makeShapeDrawable(backgroundColor, outlineWidth, outlineColor);

			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});

			// push the top, left and right strokes out of bounds so only the bottom line shows
			int offset = -2 * outlineWidth;

			// With outline width 3 the offset is -6, so the shape reaches 6 past the left, top and
			// right edges while its bottom stays on the bottom edge.
			layerDrawable.setLayerInset(0, offset, offset, offset, 0);

			return layerDrawable;
		}
	}
}
