/*
 * Turns a BackgroundLabelTheme into a drawable. With a border, it builds an SGradientDrawable
 * whose corner radius and stroke width are multiplied by scaleFactor; without one, it builds a
 * flat ColorDrawable of the theme color. Both branches need the color to be set.
 */
package com.solrafen.norranex.config.themes;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solrafen.norranex.config.themes.common.Border;
import com.solrafen.norranex.ui.drawable.SGradientDrawable;

public abstract class BackgroundLabelThemeFactory {
	public static Drawable getDrawable(BackgroundLabelTheme theme, double scaleFactor) {
		Border border = theme.getBorder();
		if (border != null) {
			SGradientDrawable gradientDrawable = new SGradientDrawable();
			gradientDrawable.setColor(theme.getColor().getValue());
			// The cast truncates toward zero: radius 3 at scale 1.5 gives 4.5, drawn as 4.
			gradientDrawable.setCornerRadius((int) (border.getRadius() * scaleFactor));
			gradientDrawable.setStroke((float) (border.getWidth() * scaleFactor), border.getColor().getValue());
			return gradientDrawable;
		} else {
			return new ColorDrawable(theme.getColor().getValue());
		}
	}
}
