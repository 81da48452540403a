/*
 * Turns the "dataSources" element into DataSource objects. parseDataSources wraps a lone object in
 * an array and hands each object to parseDataSource. parseDataSource fills the data source in
 * order: the plain keys, then the fields through parseField, then the settings block, then the
 * relationships. The type has to be read before the settings, because the type picks which
 * settings key is read and which setter gets the result. getString and getFlag treat an absent key
 * and JSON null the same way, giving null or false.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceBindingSettings;
import com.solrafen.norranex.config.database.DataSourceCommonSettings;
import com.solrafen.norranex.config.database.DataSourceExternalDbSettings;
import com.solrafen.norranex.config.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.norranex.config.database.DataSourceGeotrackingSettings;
import com.solrafen.norranex.config.database.DataSourceWebServiceSettings;
import com.solrafen.norranex.config.database.relationship.Relationship;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the "dataSources" of an app configuration. Each data source is
 * {"id", "guid", "name", "status", "type", "fields": [...], "settings": {"common", "categoryBinding",
 * and the settings of its type under the type's constant name, e.g. "WEB_SERVICE"},
 * "relationships": [...]}, the shape DataSourceTypeAdapter writes.
 */
public abstract class DataSourceParser {

    /**
     * Accepts an array or a single object. The map is keyed by id in configuration order; a
     * repeated id keeps the later data source.
     */
    public static Map<Integer, DataSource> parseDataSources(JsonElement json) {
        // LinkedHashMap keeps configuration order; putting a repeated id replaces the value but
        // leaves the key where it was first inserted, so the later data source sits at the earlier
        // one's position.
        Map<Integer, DataSource> result = new LinkedHashMap<>();
        // Null or JSON null gives an empty map instead of an exception.
        if (json == null || json.isJsonNull()) {
            return result;
        }
        JsonArray array;
        if (json.isJsonArray()) {
            array = json.getAsJsonArray();
        } else {
            // A single object is wrapped in a one-element array so the loop below handles both
            // shapes the same way.
            array = new JsonArray();
            array.add(json);
        }
        for (JsonElement element : array) {
            // getAsJsonObject throws IllegalStateException when an array element is not an object,
            // so one malformed entry aborts the whole read.
            DataSource dataSource = parseDataSource(element.getAsJsonObject());
            result.put(dataSource.getId(), dataSource);
        }
        return result;
    }

    /**
     * "id" is required; every other key is optional. An unknown type reads as INTERNAL.
     */
    public static DataSource parseDataSource(JsonObject json) {
        DataSource dataSource = new DataSource();
        // json.get returns null when "id" is absent, so a data source without an id fails here
        // with a NullPointerException.
        dataSource.setId(json.get("id").getAsInt());
        dataSource.setGuid(getString(json, "guid"));
        dataSource.setName(getString(json, "name"));
        dataSource.setStatus(getString(json, "status"));
        // The type is needed below: its constant name is the key of the type-specific settings.
        dataSource.setType(DataSource.Type.fromValue(getString(json, "type")));

        // Fields are added in array order; a "fields" value that is not an array is ignored rather
        // than rejected.
        JsonElement fields = json.get("fields");
        if (fields != null && fields.isJsonArray()) {
            for (JsonElement field : fields.getAsJsonArray()) {
                dataSource.addField(parseField(field.getAsJsonObject()));
            }
        }

        JsonElement settingsElement = json.get("settings");
        // A missing or non-object "settings" becomes an empty object, so every lookup below
        // returns null instead of throwing.
        JsonObject settings = settingsElement != null && settingsElement.isJsonObject()
                ? settingsElement.getAsJsonObject() : new JsonObject();
        JsonElement common = settings.get("common");
        // ParseFromJson runs in both cases, with an empty object when "common" is missing or not
        // an object.
        dataSource.setCommonSettings(common != null && common.isJsonObject()
                ? DataSourceCommonSettings.ParseFromJson(common.getAsJsonObject())
                : DataSourceCommonSettings.ParseFromJson(new JsonObject()));
        JsonElement binding = settings.get("categoryBinding");
        // The binding setter is called only when "categoryBinding" is an array; otherwise the data
        // source keeps whatever it already holds.
        if (binding != null && binding.isJsonArray()) {
            List<DataSourceBindingSettings> bindingSettings = new ArrayList<>();
            for (JsonElement element : binding.getAsJsonArray()) {
                bindingSettings.add(DataSourceBindingSettings.ParseFromJson(element.getAsJsonObject()));
            }
            dataSource.setBindingSettings(bindingSettings);
        }
        // For example, a WEB_SERVICE data source reads settings.WEB_SERVICE; settings stored under
        // another type's key are never looked at.
        JsonElement typeSettings = settings.get(dataSource.getType().name());
        if (typeSettings != null && typeSettings.isJsonObject()) {
            JsonObject typeJson = typeSettings.getAsJsonObject();
            switch (dataSource.getType()) {
                case WEB_SERVICE:
                    dataSource.setWebSettings(DataSourceWebServiceSettings.ParseFromJson(typeJson));
                    break;
                case EXTERNAL_DB:
                    dataSource.setExtDbSettings(DataSourceExternalDbSettings.ParseFromJson(typeJson));
                    break;
                case GEOTRACKING:
                    dataSource.setGeotrackingSettings(DataSourceGeotrackingSettings.ParseFromJson(typeJson));
                    break;
                case GEOTRACKING_DYNAMO_DB:
                    dataSource.setGeotrackingDynamoDbSettings(DataSourceGeotrackingDynamoDbSettings.ParseFromJson(typeJson));
                    break;
                // Other types, such as INTERNAL, get no type-specific settings here even when a
                // matching key exists.
                default:
                    break;
            }
        }

        // Like the bindings, relationships are set only when the key holds an array.
        JsonElement relationships = json.get("relationships");
        if (relationships != null && relationships.isJsonArray()) {
            List<Relationship> list = new ArrayList<>();
            for (JsonElement element : relationships.getAsJsonArray()) {
                list.add(Relationship.ParceFromJson(element.getAsJsonObject()));
            }
            dataSource.setRelationships(list);
        }
        return dataSource;
    }

    /**
     * {"Id", "Name", "FieldType", "PrimaryKey", "Searchable", "Sortable", "CategoryField",
     * "isHidden"}; "Id" is required, the flags default to false.
     */
    private static DataField parseField(JsonObject json) {
        DataField field = new DataField();
        // A field without "Id" throws NullPointerException, just as a data source without "id"
        // does.
        field.setId(json.get("Id").getAsString());
        field.setName(getString(json, "Name"));
        field.setFieldType(getString(json, "FieldType"));
        field.setPrimaryKey(getFlag(json, "PrimaryKey"));
        field.setSearchable(getFlag(json, "Searchable"));
        field.setSortable(getFlag(json, "Sortable"));
        field.setCategoryField(getFlag(json, "CategoryField"));
        field.setHidden(getFlag(json, "isHidden"));
        return field;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // getAsString also converts other primitives, so a number 5 reads as "5".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean getFlag(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Gson's getAsBoolean parses strings too: the string "true" (any case) counts as true, and
        // any other string as false.
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }
}
