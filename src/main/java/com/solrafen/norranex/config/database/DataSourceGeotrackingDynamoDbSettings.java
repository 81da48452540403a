package com.solrafen.norranex.config.database;

import com.google.gson.JsonObject;

/**
 * A DynamoDB data source holding tracked points: the name of its table.
 */
public class DataSourceGeotrackingDynamoDbSettings {

    private String tableName;

    public static DataSourceGeotrackingDynamoDbSettings ParseFromJson(JsonObject json) {
        DataSourceGeotrackingDynamoDbSettings settings = new DataSourceGeotrackingDynamoDbSettings();
        settings.tableName = json.get("DynamoTableName").getAsString();
        return settings;
    }

    public String getTableName() {
        return tableName;
    }
}
