package com.solrafen.norranex.config.controls;

import android.graphics.Color;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.parsers.ColorParser;

/**
 * A line that separates two sections of a form.
 */
public class SectionBreaker extends NorranexButton {
    private int color = Color.LTGRAY;

    public SectionBreaker(Control control) {
        super(control);
    }

    /**
     * Reads the line "color"; without it the line is light gray.
     */
    public void parseFromJson(JsonObject json) {
        JsonElement el = json.get("color");
        if (el != null && el.isJsonObject()) {
            color = ColorParser.jsonToColor(el.getAsJsonObject());
        }
    }

    public int getColor() {
        return color;
    }
}
