package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.themes.common.SColor;

/**
 * Reads the color objects of a configuration ({"red":..,"green":..,"blue":..,"alpha":..}, red,
 * green and blue from 0 to 255, alpha from 0 to 1) into Android color ints.
 */
public abstract class ColorParser {

    private static final Gson GSON = new Gson();

    /**
     * A missing component counts as 0, a missing alpha as opaque. A component that is not a
     * number throws NumberFormatException.
     */
    public static int jsonToColor(JsonObject colorJson) {
        return GSON.fromJson(colorJson, SColor.class).getIntColor();
    }
}
