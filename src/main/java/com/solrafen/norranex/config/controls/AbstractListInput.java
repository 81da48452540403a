package com.solrafen.norranex.config.controls;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.parsers.PagesParser;

/**
 * An input whose value is chosen from a list of saved entries (addresses, cards). The list is the
 * dynamic control listControlId; an entry is added or edited on the form of the pages of this input.
 */
public abstract class AbstractListInput extends AbstractItemsSetInput implements HasFieldId {
    private String listControlId;
    private FieldId fieldId = FieldId.EMPTY;
    private String emptyMessage = "";

    protected AbstractListInput(Control control) {
        super(control);
    }

    /**
     * Reads the entry form (its pages), "fieldId" and "emptyMessage".
     */
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        PagesParser.parse(this, json, gson, config);
        if (json.has("fieldId")) {
            fieldId = FieldId.parseFromJson(json.get("fieldId"));
        }
        if (json.has("emptyMessage")) {
            emptyMessage = json.get("emptyMessage").getAsString();
        }
    }

    public String getListControlId() {
        return listControlId;
    }

    public void setListControlId(String listControlId) {
        this.listControlId = listControlId;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public String getEmptyMessage() {
        return emptyMessage;
    }
}
