/*
 * Writes web service settings as an object holding command flags, an optional OAuth mode and, when
 * select is enabled, the select request parameters.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.database.DataSourceWebServiceSettings;

import java.io.IOException;
import java.util.HashMap;

class WebServiceSettingsTypeAdapter extends TypeAdapter<DataSourceWebServiceSettings> {
    @Override
    public DataSourceWebServiceSettings read(JsonReader in) {
        return null;
    }

    @Override
    public void write(JsonWriter out, DataSourceWebServiceSettings value) throws IOException {

        out.beginObject();
        // Disabled commands write no key at all, so add, update and delete appear in the output
        // only as true.
        if (value.isHasAddCommand()) {
            out.name("add").value(true);
        }
        if (value.isHasUpdateCommand()) {
            out.name("update").value(true);
        }
        if (value.isHasDeleteCommand()) {
            out.name("delete").value(true);
        }
        if ("none".equals(value.getoAuthMode())) {
            out.name("oAuthMode").value(value.getoAuthMode());
        }
        // The select block is written only when the select flag is set and the parameter map is
        // non-empty; otherwise it is left out. For example, one parameter gives
        // select.requestParams.params holding [{"@name":..., "@required":...}].
        if (value.isHasSelectCommand() && value.getSelectRequestParams() != null && !value.getSelectRequestParams().isEmpty()) {
            out.name("select").beginObject();
            out.name("requestParams").beginObject();
            out.name("params").beginArray();
            HashMap<String, DataSourceWebServiceSettings.WebServiceRequestParam> params = value.getSelectRequestParams();
            // Map keys are not written, only each parameter's name and required fields. HashMap
            // iteration order is unspecified, so the array order can vary between runs.
            for (String key : params.keySet()) {
                out.beginObject();
                DataSourceWebServiceSettings.WebServiceRequestParam selectRequestParam = params.get(key);
                out.name("@name").value(selectRequestParam.name);
                out.name("@required").value(selectRequestParam.required);
                out.endObject();
            }
            out.endArray();
            out.endObject();
            out.endObject();
        }
        out.endObject();
    }
}
