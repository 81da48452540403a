package com.solrafen.norranex.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.CanvasSettings;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.NorranexPageExtendedParser;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexButton;
import com.solrafen.norranex.config.controls.NorranexPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pages of a form, custom button or frame: {"pages": [{"title", "controls": [...],
 * "canvas": {"width", "height"}}]}. A view with "controls" but no "pages" is one page.
 */
public abstract class PagesParser {

    /**
     * Replaces the control's pages with those of the JSON.
     */
    public static void parse(NorranexButton control, JsonObject json, Gson gson, Config config) {
        control.setPages(parsePages(null, json, gson, config));
    }

    /**
     * Pages of a frame, each made by the given page parser.
     */
    public static List<NorranexPage> parseNorranexPage(NorranexPageExtendedParser pageParser, JsonObject json, Gson gson, Config config) {
        return parsePages(pageParser, json, gson, config);
    }

    /**
     * The controls of the "controls" array, in order; without it the list is empty.
     */
    public static List<Control> parseControls(JsonObject json, Gson gson, Config config) {
        List<Control> controls = new ArrayList<>();
        JsonElement elements = json.get(ControlProperty.CONTROLS);
        if (elements != null && elements.isJsonArray()) {
            for (JsonElement element : elements.getAsJsonArray()) {
                controls.add(ControlParser.parse(element.getAsJsonObject(), gson, config));
            }
        }
        return controls;
    }

    private static List<NorranexPage> parsePages(NorranexPageExtendedParser pageParser, JsonObject json, Gson gson, Config config) {
        List<NorranexPage> pages = new ArrayList<>();
        JsonElement pagesElement = json.get("pages");
        if (pagesElement == null || !pagesElement.isJsonArray()) {
            pages.add(new NorranexPage(null, parseControls(json, gson, config)));
            return pages;
        }
        JsonArray array = pagesElement.getAsJsonArray();
        for (JsonElement element : array) {
            JsonObject pageJson = element.getAsJsonObject();
            JsonElement titleElement = pageJson.get("title");
            String title = titleElement == null || titleElement.isJsonNull() ? null : titleElement.getAsString();
            List<Control> controls = parseControls(pageJson, gson, config);
            NorranexPage page = pageParser != null
                    ? pageParser.parsePage(pageJson, title, controls, gson)
                    : new NorranexPage(title, controls);
            JsonElement canvas = pageJson.get("canvas");
            if (canvas != null && canvas.isJsonObject()) {
                page.setCanvas(gson.fromJson(canvas, CanvasSettings.class));
            }
            pages.add(page);
        }
        return pages;
    }
}
