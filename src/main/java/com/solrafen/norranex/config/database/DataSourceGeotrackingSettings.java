package com.solrafen.norranex.config.database;

import com.google.gson.JsonObject;

/**
 * A geotracking data source: the DynamoDB data source its tracked points are written to.
 */
public class DataSourceGeotrackingSettings {

    private int dynamoDataSourceId;

    public static DataSourceGeotrackingSettings ParseFromJson(JsonObject json) {
        DataSourceGeotrackingSettings settings = new DataSourceGeotrackingSettings();
        settings.dynamoDataSourceId = json.get("DynamoDataSourceId").getAsInt();
        return settings;
    }

    public int getDynamoDataSourceId() {
        return dynamoDataSourceId;
    }
}
