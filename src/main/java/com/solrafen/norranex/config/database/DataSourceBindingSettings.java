package com.solrafen.norranex.config.database;

import com.google.gson.JsonObject;

/**
 * A category binding: the records of this data source are grouped by the records of a child
 * data source, joined on childIdField and shown by labelField.
 */
public class DataSourceBindingSettings {

    private int childDsId;
    private String childIdField;
    private String idField;
    private String labelField;

    /**
     * Every key must be present.
     */
    public static DataSourceBindingSettings ParseFromJson(JsonObject json) {
        DataSourceBindingSettings settings = new DataSourceBindingSettings();
        settings.childDsId = json.get("childDsId").getAsInt();
        settings.childIdField = json.get("childIdField").getAsString();
        settings.idField = json.get("idField").getAsString();
        settings.labelField = json.get("labelField").getAsString();
        return settings;
    }

    public int getChildDsId() {
        return childDsId;
    }

    public String getChildIdField() {
        return childIdField;
    }

    public String getIdField() {
        return idField;
    }

    public String getLabelField() {
        return labelField;
    }
}
