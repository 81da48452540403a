/*
 * Writes a DataField as one JSON object holding its category flag, field type, id, name,
 * primary-key flag and the searchable, sortable and hidden flags.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.database.DataField;

import java.io.IOException;

class DataFieldTypeAdapter extends TypeAdapter<DataField>{
    @Override
    public DataField read(JsonReader in){
        return null;
    }

    @Override
    public void write(JsonWriter out, DataField value) throws IOException {
        out.beginObject();

        // Keys are capitalised except isHidden, which keeps its lowercase spelling. Changing any
        // of these strings changes the produced JSON.
        out.name("CategoryField").value(value.isCategoryField());
        out.name("FieldType").value(value.getFieldType());
        out.name("Id").value(value.getId());
        out.name("Name").value(value.getName());
        out.name("PrimaryKey").value(value.isPrimaryKey());
        out.name("Searchable").value(value.isSearchable());
        out.name("Sortable").value(value.isSortable());
        out.name("isHidden").value(value.isHidden());

        out.endObject();
    }
}
