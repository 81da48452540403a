package com.solrafen.norranex.config.themes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Colors of the navigation menu: its background and text, the selected item's background and
 * text, section headers and dividers. NavigationThemeTypeAdapter reads them from the theme.
 */
public class NavigationTheme {

	private int backgroundColor;
	private int foregroundColor;
	private int selectBackgroundColor;
	private int selectForegroundColor;
	private int headerColor;
	private int dividerColor;

	/**
	 * The navigation colors sit among the other keys of the "theme" object, so the whole object
	 * is read; the given Gson must carry ConfigAdapterFactory.
	 */
	public static NavigationTheme fromJson(JsonObject theme, Gson gson) {
		return gson.fromJson(theme, NavigationTheme.class);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getDividerColor() {
		return dividerColor;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getHeaderColor() {
		return headerColor;
	}

	public int getSelectBackgroundColor() {
		return selectBackgroundColor;
	}

	public int getSelectForegroundColor() {
		return selectForegroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setHeaderColor(int headerColor) {
		this.headerColor = headerColor;
	}

	public void setSelectBackgroundColor(int selectBackgroundColor) {
		this.selectBackgroundColor = selectBackgroundColor;
	}

	public void setSelectForegroundColor(int selectForegroundColor) {
		this.selectForegroundColor = selectForegroundColor;
	}
}
