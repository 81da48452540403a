/*
 * Table-input configuration that reads the cell layout from the JSON "tableCellView" object after
 * the parent parse. It takes the child controls, each built by ControlParser in array order, and
 * an optional cell height.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.parsers.ControlParser;

import java.util.ArrayList;
import java.util.List;

public class TableInput extends AbstractTableInput {

    /**
     * Null when the JSON has no cellControls element, as distinct from an empty list for an empty
     * array.
     */
    private List cellControls = null;
    /**
     * Stays -1 when no cellHeight is given.
     */
    private int cellHeight = -1;


    public TableInput(NorranexButton ctrl) {
        super(ctrl);
    }


    public List getCellControls() {
        return this.cellControls;
    }


    public int getCellHeight() {
        return this.cellHeight;
    }


    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gsonConverter) {
        // Parent fields are parsed first; the cell data is added on top, and only when
        // "tableCellView" exists.
        super.parseFromJson(json, config, gsonConverter);

        if (json.has("tableCellView")) {
            JsonObject cellContainer = json.get("tableCellView").getAsJsonObject();

            JsonElement el = cellContainer.get("cellControls");

            if (el != null) {
                List<JsonObject> ctrls = this.getJsonArray(el);

                this.cellControls = new ArrayList();

                for (JsonObject controlObject : ctrls) {
                    Control ctrl = ControlParser.parse(controlObject, gsonConverter, config);

                    this.cellControls.add(ctrl);
                }
            }

            if (cellContainer.has("cellHeight")) {
                this.cellHeight = cellContainer.get("cellHeight").getAsInt();
            }
        }
    }
}
