/*
 * Returns the default input theme for a null name or "defaultInputTheme", creating it from the
 * application's resources on first request and reusing the cached instance afterwards; other names
 * go to AppTheme, which gives null when the name is unknown.
 */
package com.solrafen.norranex.config.themes;

import androidx.annotation.Nullable;

import com.solrafen.norranex.NorranexApplication;

public abstract class InputThemeFactory {
	private static InputTheme defaultInputTheme;

	public static InputTheme getInputThemeByName(@Nullable String inputThemeName, AppTheme appTheme) {
		if (inputThemeName == null || "defaultInputTheme".equals(inputThemeName)) {
			if (defaultInputTheme == null) {
				defaultInputTheme = DefaultInputThemeFactoryKt.create(NorranexApplication.getContext().getResources());
			}
			return defaultInputTheme;
		}

		return appTheme.getInputThemeByName(inputThemeName);
	}
}
