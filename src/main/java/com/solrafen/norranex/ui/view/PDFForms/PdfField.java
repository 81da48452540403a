package com.solrafen.norranex.ui.view.PDFForms;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * One field of a fillable PDF and what was entered in it. A radio button or check box is on when
 * its value equals its enableValue. additionalValues keeps what a field holds besides its value
 * (e.g. "location" and "map_image" of a location field).
 */
public class PdfField {
    private static final Gson GSON = new Gson();

    public int fieldId;
    public String name;
    public FieldType itemType;
    public String value;
    public String enableValue;
    public Map<String, String> additionalValues;
    public int width;
    public int height;

    public PdfField() {
    }

    /**
     * A copy whose additionalValues can be changed without touching the original's.
     */
    public PdfField(PdfField other) {
        fieldId = other.fieldId;
        name = other.name;
        itemType = other.itemType;
        value = other.value;
        enableValue = other.enableValue;
        additionalValues = other.additionalValues == null ? null : new HashMap<>(other.additionalValues);
        width = other.width;
        height = other.height;
    }

    /** The field as it is sent with pdfFormSubmit. */
    public JsonElement toJson() {
        return GSON.toJsonTree(this);
    }
}
