package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

/**
 * Gallery of the records of a data source. galleryMode 0 shows a grid, 1 the grid beside the
 * detail form, 2 one record at a time.
 */
public class AdvancedGalleryControl extends AdvancedControlBase {
    private int galleryMode;

    public AdvancedGalleryControl(Control control) {
        super(control);
    }

    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        super.fromJson(json, config, gson);
        if (json.has("galleryMode")) {
            galleryMode = json.get("galleryMode").getAsInt();
        }
    }

    public int getGalleryMode() {
        return galleryMode;
    }
}
