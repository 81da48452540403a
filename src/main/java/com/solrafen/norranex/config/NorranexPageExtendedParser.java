package com.solrafen.norranex.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ExpandedNorranexPage;
import com.solrafen.norranex.config.controls.NorranexPage;

import java.util.List;

/**
 * Makes the pages of a frame (multi-tab control): besides title and controls each page keeps its
 * id, by which visibility formulas show and hide it, and the icon of its tab.
 */
public class NorranexPageExtendedParser {

    /**
     * Reads "pageId" and "icon" of the page object; either may be absent.
     */
    public NorranexPage parsePage(JsonObject pageJson, String title, List<Control> controls, Gson gson) {
        ExpandedNorranexPage page = new ExpandedNorranexPage(title, controls);
        JsonElement pageId = pageJson.get("pageId");
        if (pageId != null && !pageId.isJsonNull()) {
            page.setPageId(pageId.getAsString());
        }
        JsonElement icon = pageJson.get("icon");
        if (icon != null && !icon.isJsonNull()) {
            page.setIcon(icon.getAsString());
        }
        return page;
    }
}
