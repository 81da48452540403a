package com.solrafen.norranex.config.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Settings every data source has: where its records live (scope), how long the server may cache
 * them, its data id and time zone, whether its records are copied to the device, and whether it
 * selects through a custom command.
 */
public class DataSourceCommonSettings {

    private String cacheMode;
    private String dataId;
    private DataSource.Scope scope = DataSource.Scope.GLOBAL;
    private String timeZone;
    private boolean copyDataAtLocal;
    private boolean hasCustomSelectCommand;

    /**
     * Every key is optional. A missing scope stays GLOBAL.
     */
    public static DataSourceCommonSettings ParseFromJson(JsonObject json) {
        DataSourceCommonSettings settings = new DataSourceCommonSettings();
        settings.cacheMode = getString(json, "cacheMode");
        settings.dataId = getString(json, "dataId");
        settings.timeZone = getString(json, "timeZone");
        String scope = getString(json, "scope");
        if (scope != null) {
            settings.scope = DataSource.Scope.fromValue(scope);
        }
        JsonElement copy = json.get("copyDataAtLocal");
        if (copy != null && !copy.isJsonNull()) {
            settings.copyDataAtLocal = copy.getAsBoolean();
        }
        JsonElement select = json.get("customSelectCommand");
        settings.hasCustomSelectCommand = select != null && !select.isJsonNull();
        return settings;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public String getCacheMode() {
        return cacheMode;
    }

    public String getDataId() {
        return dataId;
    }

    public DataSource.Scope getScope() {
        return scope;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isCopyDataAtLocal() {
        return copyDataAtLocal;
    }

    public boolean isHasCustomSelectCommand() {
        return hasCustomSelectCommand;
    }

    public void setScope(DataSource.Scope scope) {
        this.scope = scope;
    }
}
