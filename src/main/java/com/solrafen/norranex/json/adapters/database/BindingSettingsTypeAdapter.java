/*
 * Writes DataSourceBindingSettings as a flat JSON object holding the child data source id, child
 * id field, id field and label field, always in that fixed order.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.database.DataSourceBindingSettings;

import java.io.IOException;

class BindingSettingsTypeAdapter extends TypeAdapter<DataSourceBindingSettings> {
    @Override
    public DataSourceBindingSettings read(JsonReader in) {
        return null;
    }

    @Override
    public void write(JsonWriter out, DataSourceBindingSettings value) throws IOException {
        out.beginObject();
        out.name("childDsId").value(value.getChildDsId());
        out.name("childIdField").value(value.getChildIdField());
        out.name("idField").value(value.getIdField());
        out.name("labelField").value(value.getLabelField());
        out.endObject();
    }
}
