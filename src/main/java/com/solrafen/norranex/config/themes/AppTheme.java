/*
 * Builds the app-wide theme from a JSON configuration and exposes the results through getters.
 * parseFromJson walks a nested "theme" object and turns its color objects into packed ints with
 * ColorParser. It passes that object to ButtonThemeParser and NavigationTheme, maps input themes
 * by name through Gson, and reads the optional label themes and a top-level icon. It also fills
 * the background, navigation bar and foreground colors held in AppThemeLite. The getters only
 * return what the last parseFromJson call stored. Until that call, getInputThemeByName throws
 * NullPointerException for any non-null name because the map is still null.
 */
package com.solrafen.norranex.config.themes;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.parsers.ButtonThemeParser;
import com.solrafen.norranex.config.parsers.ColorParser;

import java.util.HashMap;
import java.util.Map;

@Keep
public class AppTheme extends AppThemeLite {
	private static final String ALT_BACKGROUND_COLOR   = "altBackgroundColor";
	private static final String BACKGROUND_COLOR       = "backgroundColor";
	private static final String CELL_THEME             = "cellTheme";
	private static final String DETAIL_TEXT_COLOR      = "detailTextColor";
	private static final String GLOBAL_FONT            = "globalFont";
	private static final String INPUT_THEME            = "inputTheme";
    private static final String LOGO_ICON = "icon";
	private static final String NAV_BAR_THEME          = "navBarTheme";
	private static final String SEARCH_BAR_THEME       = "searchBarTheme";
	private static final String SECTION_TEXT_COLOR     = "sectionTextColor";
	private static final String TABLE_THEME            = "tableTheme";
	private static final String TEXT_COLOR             = "textColor";
	private static final String THEME                  = "theme";
	private static final String THEME_BACKGROUND_LABEL = "backgroundLabelTheme";
	private static final String THEME_TEXT_LABEL       = "textLabelTheme";
	private static final String THEME_VIEW             = "viewTheme";
	private static final String TINT_COLOR             = "tintColor";
	private String globalFont;
	private BackgroundLabelTheme backgroundLabelTheme;
	private ButtonTheme buttonTheme;
	private int         searchBackgroundColor;
	private int         listHeaderColor;
	private int         listTextColor;
	private int         listBackgroundColor;
	private int         listAltBackgroundColor;

    /**
     * Stays empty, not null, when the JSON carries no icon key.
     */
    private String logoIcon = "";

	private TextLabelTheme           textLabelTheme;
	private NavigationTheme          navigationTheme;
	private Map<String, InputTheme> inputThemes;

	public BackgroundLabelTheme getBackgroundLabelTheme() {
		return backgroundLabelTheme;
	}

	public ButtonTheme getButtonTheme() {
		return buttonTheme;
	}

	public String getGlobalFont() {
		return globalFont;
	}

	/**
	 * Returns null for a null name or for a name that no parsed input theme carried;
	 * InputThemeFactory handles the default-theme name before reaching here.
	 */
	public InputTheme getInputThemeByName(String themeName) {
		if(themeName == null) {
			return null;
		}

		return inputThemes.get(themeName);
	}

	public int getListAltBackgroundColor() {
		return listAltBackgroundColor;
	}

	public int getListBackgroundColor() {
		return listBackgroundColor;
	}

	public int getListHeaderColor() {
		return listHeaderColor;
	}

	public int getListTextColor() {
		return listTextColor;
	}

    public String getLogoIcon() {
        return logoIcon;
    }

	public NavigationTheme getNavigationTheme() {
		return navigationTheme;
	}

	public int getSearchBackgroundColor() {
		return searchBackgroundColor;
	}

	public TextLabelTheme getTextLabelTheme() {
		return textLabelTheme;
	}

	public void parseFromJson(JsonObject jsonTheme, Config config, Gson gson) {
		// Each lookup chained with getAsJsonObject down to the cell colors expects its key to be
		// present. JsonObject.get returns null for a missing key, and the chained call then throws
		// NullPointerException, which ends the parse.
		JsonObject theme = jsonTheme.get(THEME).getAsJsonObject();
		JsonObject viewTheme = theme.get(THEME_VIEW).getAsJsonObject();

		JsonElement globalFontElement = theme.get(GLOBAL_FONT);
		// A missing "globalFont" falls back to "Verdana", the same default ControlTheme uses.
		globalFont = globalFontElement !=null ? globalFontElement.getAsString() : "Verdana";

		backgroundColor = ColorParser.jsonToColor(viewTheme.get(BACKGROUND_COLOR).getAsJsonObject());

		JsonObject searchBarTheme = theme.get(SEARCH_BAR_THEME).getAsJsonObject();
		searchBackgroundColor = ColorParser.jsonToColor(searchBarTheme.get(TINT_COLOR).getAsJsonObject());

		JsonObject barTheme = theme.get(NAV_BAR_THEME).getAsJsonObject();
		navBarColor = ColorParser.jsonToColor(barTheme.get(TINT_COLOR).getAsJsonObject());

		JsonObject tableTheme = theme.get(TABLE_THEME).getAsJsonObject();

		// The table's section text color becomes the inherited foreground color. In the cell
		// colors below, "textColor" fills the list header color and "detailTextColor" fills the
		// list text color.
		foregroundColor = ColorParser.jsonToColor(tableTheme.get(SECTION_TEXT_COLOR).getAsJsonObject());

		JsonObject cellTheme = tableTheme.get(CELL_THEME).getAsJsonObject();
		listBackgroundColor = ColorParser.jsonToColor(cellTheme.get(BACKGROUND_COLOR).getAsJsonObject());
		listAltBackgroundColor = ColorParser.jsonToColor(cellTheme.get(ALT_BACKGROUND_COLOR).getAsJsonObject());
        listHeaderColor = ColorParser.jsonToColor(cellTheme.get(TEXT_COLOR).getAsJsonObject());
        listTextColor = ColorParser.jsonToColor(cellTheme.get(DETAIL_TEXT_COLOR).getAsJsonObject());

		// Both receive the whole "theme" object rather than a sub-object.
		buttonTheme = ButtonThemeParser.parseFromJson(theme, config);
		navigationTheme = NavigationTheme.fromJson(theme, gson);

		// A new map is made on each call, so input themes from an earlier parse do not survive. A
		// missing "inputTheme" array leaves the map empty, and entries sharing a name keep the
		// last one, since HashMap.put replaces.
		inputThemes = new HashMap<>();
		if (theme.has(INPUT_THEME)) {
			JsonArray inputThemesArray = theme.get(INPUT_THEME).getAsJsonArray();
			for (JsonElement je : inputThemesArray) {
				InputTheme inputTheme = gson.fromJson(je.getAsJsonObject(), InputTheme.class);
				inputThemes.put(inputTheme.getName(), inputTheme);
			}
		}

		//these elements are optional, so they may be null
		if (theme.has(THEME_BACKGROUND_LABEL)) {
			// Unlike the input map, the label theme fields are not reset. When a key is absent,
			// the field keeps whatever an earlier call stored, which is null on a fresh object.
			backgroundLabelTheme = gson.fromJson(theme.getAsJsonObject(THEME_BACKGROUND_LABEL), BackgroundLabelTheme.class);
		}

		if (theme.has(THEME_TEXT_LABEL)) {
			textLabelTheme = gson.fromJson(theme.getAsJsonObject(THEME_TEXT_LABEL), TextLabelTheme.class);
			config.addFont(textLabelTheme.getFontName());
		}

        // Read from jsonTheme, the outer object, rather than from the nested "theme".
        JsonElement iconElement = jsonTheme.get(LOGO_ICON);
        if (iconElement != null) {
            logoIcon = iconElement.getAsString();
        }
	}
}
