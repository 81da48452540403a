/*
 * Builds a ControlTheme from one control's JSON. Background and title colors are optional and go
 * through ColorParser. The font falls back to the app theme's global font when the control names
 * none. The press color defaults to white. Every resolved font, including the fallback, is also
 * registered with the config.
 */
package com.solrafen.norranex.config.parsers;

import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.themes.ControlTheme;

public abstract class ControlThemeParser {
    public static ControlTheme parseFromJsonConfig(JsonObject controlJsonObj, Config config){
        ControlTheme controlTheme = new ControlTheme();
        if (controlJsonObj.has("backgroundColor")) {
            JsonObject backgroundColorJsonObj = controlJsonObj.get("backgroundColor").getAsJsonObject();
            controlTheme.setBackgroundColor(ColorParser.jsonToColor(backgroundColorJsonObj));
        }
        if (controlJsonObj.has("titleColor")) {
            JsonObject titleColorJsonObj = controlJsonObj.get("titleColor").getAsJsonObject();
            // Only the "Normal" entry of titleColor is used, and it must be present whenever
            // titleColor is.
            JsonObject normalColorJsonObj = titleColorJsonObj.get("Normal").getAsJsonObject();
            controlTheme.setTextColor(ColorParser.jsonToColor(normalColorJsonObj));
        }
        JsonElement controlFontNorranexObj = controlJsonObj.get("font");

        String controlFontNorranex = null;
        // This fallback needs config.getAppTheme() to be non-null, so the theme must be set on the
        // config before controls are parsed.
        if (controlFontNorranexObj == null)
            controlFontNorranex = config.getAppTheme().getGlobalFont();
        else
            controlFontNorranex = controlFontNorranexObj.getAsString();
        controlTheme.setFont(controlFontNorranex);
        config.addFont(controlFontNorranex);

        JsonElement pressColorJson = controlJsonObj.get("pressColor");
        // When pressColor is absent, the control is pressed in white.
        int pressColor = Color.WHITE;
        if(pressColorJson!=null){
            pressColor = ColorParser.jsonToColor(pressColorJson.getAsJsonObject());
        }
        controlTheme.setPressColor(pressColor);

        return controlTheme;
    }

}
