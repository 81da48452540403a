/*
 * Serialises a DataSource into one JSON object: identity members come first, then an optional
 * fields array, a settings object and an optional relationships array. Fields, common settings,
 * binding settings, type-specific settings and relationships are passed back to the Gson instance
 * by their runtime class, so whatever adapter that Gson holds for each class writes them. The
 * settings object is always written and always carries a member named after the data source type.
 */
package com.solrafen.norranex.json.adapters.database;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceBindingSettings;
import com.solrafen.norranex.config.database.DataSourceCommonSettings;
import com.solrafen.norranex.config.database.DataSourceExternalDbSettings;
import com.solrafen.norranex.config.database.DataSourceWebServiceSettings;
import com.solrafen.norranex.config.database.relationship.Relationship;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * TypeAdapter for DataSource serialisation
 */
class DataSourceTypeAdapter extends TypeAdapter<DataSource> {

    /**
     * Used only to delegate nested objects. It must be the Gson whose adapters should write those
     * nested types.
     */
    private final Gson gson;

    public DataSourceTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public DataSource read(JsonReader in) {
        return null;
    }

    @Override
    public void write(JsonWriter out, DataSource value) throws IOException {
        // A null data source becomes JSON null rather than an empty object.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();

        // The type member holds getType().getValue(), while the settings member below uses
        // getType().name(), so the two strings can differ for the same type.
        out.name("type").value(value.getType().getValue());
        out.name("guid").value(value.getGuid());
        out.name("id").value(value.getId());
        out.name("name").value(value.getName());
        out.name("status").value(value.getStatus());

        // Only the map values are written: the keys are dropped, and the array order follows the
        // map's iteration order. A null or empty map leaves out the fields member entirely.
        final Map<String, DataField> fields = value.getFields();
        if (fields != null && !fields.isEmpty()) {
            out.name("fields").beginArray();
            for (Map.Entry<String, DataField> entry : fields.entrySet()) {
                final DataField field = entry.getValue();
                gson.toJson(field, field.getClass(), out);
            }
            out.endArray();
        }

        out.name("settings");
        out.beginObject();

        final DataSourceCommonSettings commonSettings = value.getCommonSettings();
        if (commonSettings != null) {
            out.name("common");
            gson.toJson(commonSettings, commonSettings.getClass(), out);
        }

        final List<? extends DataSourceBindingSettings> bindingSettings = value.getBindingSettings();
        if (bindingSettings != null && !bindingSettings.isEmpty()) {
            out.name("categoryBinding").beginArray();
            for (DataSourceBindingSettings settings : bindingSettings) {
                gson.toJson(settings, settings.getClass(), out);
            }
            out.endArray();
        }

        // The type-specific member is named after the enum constant; for example, an EXTERNAL_DB
        // source gets settings.EXTERNAL_DB. Each branch below must write exactly one value after
        // this name, which is why missing settings and unlisted types write null. JsonWriter
        // rejects a name that has no value.
        out.name(value.getType().name());
        switch (value.getType()) {
            case EXTERNAL_DB:
                final DataSourceExternalDbSettings extDbSettings = value.getExtDbSettings();
                if (extDbSettings != null) {
                    gson.toJson(extDbSettings, extDbSettings.getClass(), out);
                } else {
                    out.nullValue();
                }
                break;
            case WEB_SERVICE:
                final DataSourceWebServiceSettings webSettings = value.getWebSettings();
                if (webSettings != null) {
                    gson.toJson(webSettings, webSettings.getClass(), out);
                } else {
                    out.nullValue();
                }
                break;
            // The geotracking types write a one-member object inline instead of delegating to
            // Gson.
            case GEOTRACKING:
                out.beginObject();
                out.name("DynamoDataSourceId").value(value.getGeotrackingSettings().getDynamoDataSourceId());
                out.endObject();
                break;
            case GEOTRACKING_DYNAMO_DB:
                out.beginObject();
                out.name("DynamoTableName").value(value.getGeotrackingDynamoDbSettings().getTableName());
                out.endObject();
                break;
            default:
                out.nullValue();
                break;
        }

        // Closes the settings object. The relationships belong to the outer data source object.
        out.endObject();

        final List<Relationship> relationships = value.getRelationships();
        if (relationships != null && !relationships.isEmpty()) {
            out.name("relationships").beginArray();
            for (Relationship relationship : relationships) {
                gson.toJson(relationship, relationship.getClass(), out);
            }
            out.endArray();
        }

        out.endObject();
    }
}
