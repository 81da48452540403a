package com.solrafen.norranex.config.database.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.Aggregates;

import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

public abstract class DatasourceItemAdapter {
    private static final String NORRANEX_USERID_FIELD = "norranex_userid";
    private static final String NORRANEX_PRIMARY_KEY_FIELD = "norranex_primary_key";
    private static final String NORRANEX_LAST_UPDATE_FIELD = "norranex_last_update";
    private static final String NORRANEX_IS_DELETED_FIELD = "norranex_is_deleted";

    /**
     * A null id is returned unchanged. A JSON array yields its first non-empty element, e.g. ["",
     * "u42"] gives "u42", and null elements are passed over. An all-empty array, any non-array
     * JSON, or text that is no JSON at all returns the raw input string.
     */
    private static String makeUserId(String userId) {
        if (userId == null) {
            return userId;
        }

        JsonElement jsonElement;
        try {
            jsonElement = new JsonParser().parse(userId);
        } catch (JsonParseException e) {
            return userId;
        }

        // A JSON array holds candidate ids; the first non-empty one wins
        if (jsonElement.isJsonArray()) {
            JsonArray array = jsonElement.getAsJsonArray();

            for (int idx = 0; idx < array.size(); idx++) {
                String result = array.get(idx).isJsonNull() ? "" : array.get(idx).getAsString();
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }

        return userId;
    }

    /**
     * Only fields listed in the aggregates are stored. A field whose aggregate reports no type is
     * skipped without logging.
     */
    public static void fillAggregateDataSourceItem(DataSource dataSource, DatasourceItem item, Aggregates aggregates, String fieldName, String currentValue) {
        if (aggregates != null && aggregates.getAggregateFunctions().containsKey(fieldName)) {
            String type = aggregates.getAggregateFunctions().get(fieldName).getFieldType(dataSource);
            if (type == null) {
                return;
            }
            DsValue dsValue = DsValueAdapter.createSValueForField(type, fieldName, currentValue);
            item.getValues().put(fieldName, dsValue);
        }
    }

    /**
     * The four norranex_ fields also set their dedicated item properties. A norranex field enters
     * the value map only when both name and value are non-null. Every other field is always put,
     * even with a null value.
     */
    public static void fillDataSourceItem(DataSource dataSource, DatasourceItem item, String fieldName, String currentValue) {
        boolean isNorranexField = false;

        if (NORRANEX_USERID_FIELD.equals(fieldName)) {
            item.setNorranexUserId(makeUserId(currentValue));
            isNorranexField = true;
        } else if (NORRANEX_PRIMARY_KEY_FIELD.equals(fieldName)) {
            if (currentValue == null) {
                // A null primary key is stored as an empty string, never null.
                item.setNorranexPrimaryKey("");
            } else {
                item.setNorranexPrimaryKey(currentValue);
            }

            isNorranexField = true;
        } else if (NORRANEX_LAST_UPDATE_FIELD.equals(fieldName)) {
            try {
                // Locale.US keeps parsing independent of the device locale. A null or non-matching
                // string only logs and leaves the previous last-update in place.
                item.setNorranexLastUpdate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(currentValue));
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            isNorranexField = true;
        } else if (NORRANEX_IS_DELETED_FIELD.equals(fieldName)) {
            // Only "true", in any case, gives true; null or anything else is false.
            item.setNorranexIsDeleted(Boolean.parseBoolean(currentValue));
            isNorranexField = true;
        }

        DsValue dsValue = DsValueAdapter.getSValueForField(dataSource, fieldName, currentValue);
        if (fieldName != null && currentValue != null) {
            item.getValues().put(fieldName, dsValue);
        }
        if (!isNorranexField) {
            item.getValues().put(fieldName, dsValue);
        }
    }
}
