/*
 * Holds a field identifier that is either one id string or, when parsed from a JSON array, one id
 * per data source id. Every id has its angle brackets removed on the way in. getId(Integer) picks
 * the id for a given data source, and isDontUse treats a blank id or the _dontuse_ marker as no
 * field.
 */
package com.solrafen.norranex.config;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.database.DataField;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class FieldId {
    private static final String DONTUSE = "_dontuse_";
    public static final FieldId EMPTY = new FieldId();

    /**
     * Starts as the marker, so a new instance or EMPTY reports isDontUse as true.
     */
    private String fieldId = DONTUSE;
    private boolean isMultiId = false;
    private SparseArray<String> fieldIds;

    public static FieldId fromDataField(DataField dataField) {
        FieldId fieldId = new FieldId();
        parseSingleId(fieldId, dataField.getId());
        return fieldId;
    }

    public static FieldId fromString(String id) {
        FieldId fieldId = new FieldId();
        parseSingleId(fieldId, id);
        return fieldId;
    }

    /**
     * SparseArray keeps its keys sorted, so this is the id with the smallest data source id:
     * entries for 7 and 2 give the one for 2.
     */
    private String getFirstFieldId() {
        return fieldIds.size() > 0 ? fieldIds.valueAt(0) : DONTUSE;
    }

    public static boolean isDontUse(String fieldId) {
        return StringUtils.isBlank(fieldId) || DONTUSE.equals(fieldId);
    }

    public static FieldId parseFromJson(JsonElement jsonElement) {
        FieldId fieldId = new FieldId();
        if (jsonElement.isJsonArray()) {
            parseMultiId(fieldId, jsonElement.getAsJsonArray());
        } else {
            parseSingleId(fieldId, jsonElement.getAsString());
        }
        return fieldId;
    }

    public static FieldId parseFromJson(JsonElement jsonElement, String memberName) {
        return parseFromJson(jsonElement.getAsJsonObject().get(memberName));
    }

    /**
     * Each array element must be an object with an integer dsId and a string fieldId; a repeated
     * dsId keeps the later fieldId.
     */
    private static void parseMultiId(FieldId fieldId, JsonArray jsonArray) {
        fieldId.isMultiId = true;
        SparseArray<String> fieldIds = new SparseArray<>(jsonArray.size());
        for (JsonElement dsFieldElement : jsonArray) {
            JsonObject dsField = dsFieldElement.getAsJsonObject();
            fieldIds.put(dsField.get("dsId").getAsInt(), prepareFieldId(dsField.get("fieldId").getAsString()));
        }
        fieldId.fieldIds = fieldIds;
    }

    private static void parseSingleId(FieldId fieldId, String id) {
        fieldId.isMultiId = false;
        fieldId.fieldId = prepareFieldId(id);
    }

    private static String prepareFieldId(String id) {
        return id.replace("<", "").replace(">", "");
    }

    public String getId() {
        return isMultiId ? getFirstFieldId() : fieldId;
    }

    /**
     * In multi mode an unlisted data source id returns null rather than falling back, and
     * isDontUse treats that as unused; a null data source id, single mode or an empty array use
     * getId.
     */
    public String getId(Integer dataSourceId) {
        if (fieldIds != null && fieldIds.size() > 0 && dataSourceId != null)
            return fieldIds.get(dataSourceId);
        else return getId();
    }

    public boolean isDontUse() {
        return isDontUse(getId());
    }

    public boolean isDontUse(Integer dataSourceId) {
        return isDontUse(getId(dataSourceId));
    }
}
