/*
 * Abstract base for input field backgrounds that turns an InputTheme into a state list of shapes.
 * The constructor copies the theme's outline and background color and scales the outline width
 * once. Subclasses choose the shape through makeDrawable and the disabled fill through
 * getDisabledBackgroundColor. getDrawable then requests one drawable per state, taking the outline
 * color from the theme's required, focused or normal color, or from the passed-in disabled
 * default.
 */
package com.solrafen.norranex.config.themes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.norranex.forms.R;
import com.solrafen.norranex.config.themes.common.Outline;

public abstract class InputThemeBackground {
	private double scale;

	private Outline outline;
	private int backgroundColor;
	private int outlineWidth;

	private final int defaultDisabledOutlineColor;

	/**
	 * Subclass fields are set only after this constructor returns, so makeDrawable is called from
	 * getDrawable and never from here.
	 */
	public InputThemeBackground(double scale, InputTheme inputTheme, int defaultDisabledOutlineColor) {
		this.scale = scale;

		outline = inputTheme.getOutline();

		backgroundColor = inputTheme.getBackgroundColor().getValue();
		// The scaled width is truncated to int: width 1.5 at scale 1.5 gives 2.25, stored as 2.
		outlineWidth = (int) (inputTheme.getOutline().getWidth() * scale);

		this.defaultDisabledOutlineColor = defaultDisabledOutlineColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getDefaultDisabledOutlineColor() {
		return defaultDisabledOutlineColor;
	}

	public abstract int getDisabledBackgroundColor();

	public Drawable getDrawable() {
		StateListDrawable stateListDrawable = new StateListDrawable();

		// Entries are tried in order and the first match wins. A required field shows the required
		// outline whether focused or not, focus wins over normal, and any state lacking
		// state_view_enabled falls through to the wildcard disabled drawable.
		stateListDrawable.addState(new int[]{R.attr.state_required, android.R.attr.state_focused, R.attr.state_view_enabled}, makeRequiredDrawable());

		stateListDrawable.addState(new int[]{R.attr.state_required, R.attr.state_view_enabled}, makeRequiredDrawable());

		stateListDrawable.addState(new int[]{android.R.attr.state_focused, R.attr.state_view_enabled}, makeFocusedDrawable());

		stateListDrawable.addState(new int[]{R.attr.state_view_enabled}, makeNormalDrawable());

		stateListDrawable.addState(StateSet.WILD_CARD, makeDisabledDrawable());

		return stateListDrawable;
	}

	Outline getOutline() {
		return outline;
	}

	public int getOutlineWidth() {
		return outlineWidth;
	}

	public double getScale() {
		return scale;
	}

	public Drawable makeDisabledDrawable() {
		return makeDrawable(getDisabledBackgroundColor(), getDefaultDisabledOutlineColor());
	}

	public abstract Drawable makeDrawable(int backgroundColor, int outlineColor);

	public Drawable makeFocusedDrawable() {
		return makeDrawable(getBackgroundColor(), getOutline().getFocusedColor().getValue());
	}

	public Drawable makeNormalDrawable() {
		return makeDrawable(getBackgroundColor(), getOutline().getColor().getValue());
	}

	public Drawable makeRequiredDrawable() {
		return makeDrawable(getBackgroundColor(), getOutline().getRequiredColor().getValue());
	}

	public GradientDrawable makeShapeDrawable(int backgroundColor, int outlineWidth, int outlineColor) {
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setColor(backgroundColor);
		background.setStroke(outlineWidth, outlineColor);
		
		return background;
	}
}
