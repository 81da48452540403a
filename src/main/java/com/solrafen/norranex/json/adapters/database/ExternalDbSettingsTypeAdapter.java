/*
 * Writes external database settings as an object whose query array lists one {"@command": name}
 * entry for each enabled command.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.database.DataSourceExternalDbSettings;

import java.io.IOException;

class ExternalDbSettingsTypeAdapter extends TypeAdapter<DataSourceExternalDbSettings> {
    @Override
    public DataSourceExternalDbSettings read(JsonReader in) {
        return null;
    }

    @Override
    public void write(JsonWriter out, DataSourceExternalDbSettings value) throws IOException {
        out.beginObject();
        // Entries keep the order select, add, update, delete. For example, enabling only select
        // and delete gives [{"@command":"select"},{"@command":"delete"}]. With no command enabled,
        // the array is still written but is empty.
        out.name("query").beginArray();
        if (value.isHasSelectCommand()) {
            out.beginObject();
            out.name("@command").value("select");
            out.endObject();
        }
        if (value.isHasAddCommand()) {
            out.beginObject();
            out.name("@command").value("add");
            out.endObject();
        }
        if (value.isHasUpdateCommand()) {
            out.beginObject();
            out.name("@command").value("update");
            out.endObject();
        }
        if (value.isHasDeleteCommand()) {
            out.beginObject();
            out.name("@command").value("delete");
            out.endObject();
        }
        out.endArray();
        out.endObject();
    }
}
