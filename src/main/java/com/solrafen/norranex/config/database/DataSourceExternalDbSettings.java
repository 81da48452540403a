/*
 * Records which of the four record commands an external database data source declares, by scanning
 * the command entries of its "query" setting once, at parse time. ParseFromJson sets the flags,
 * and the getters only report them afterwards. Once any entry sets a flag it stays set, so
 * duplicate entries change nothing.
 */
package com.solrafen.norranex.config.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An external database data source: which of the select, add, update and delete commands it has.
 */
public class DataSourceExternalDbSettings implements DataSourceActionsProvider {

    private boolean hasSelectCommand;
    private boolean hasAddCommand;
    private boolean hasUpdateCommand;
    private boolean hasDeleteCommand;

    /**
     * Reads the "query" array of {"@command": "select" | "add" | "update" | "delete"} entries;
     * a single object is taken as an array of one. Other commands are ignored.
     */
    public static DataSourceExternalDbSettings ParseFromJson(JsonObject json) {
        DataSourceExternalDbSettings settings = new DataSourceExternalDbSettings();
        JsonElement query = json.get("query");
        // A missing or JSON-null query returns the settings with all four flags false.
        if (query == null || query.isJsonNull()) {
            return settings;
        }
        JsonArray commands;
        if (query.isJsonArray()) {
            commands = query.getAsJsonArray();
        } else {
            // Wrapping a lone entry in an array lets the same loop handle both forms.
            commands = new JsonArray();
            commands.add(query);
        }
        for (JsonElement element : commands) {
            // Every entry must be a JSON object, since getAsJsonObject throws on any other
            // element.
            JsonElement command = element.getAsJsonObject().get("@command");
            // An entry without an "@command" key, or with a null one, is skipped.
            if (command == null || command.isJsonNull()) {
                continue;
            }
            // Names match exactly and case-sensitively, so "Select" falls to default and sets no
            // flag.
            switch (command.getAsString()) {
                case "select":
                    settings.hasSelectCommand = true;
                    break;
                case "add":
                    settings.hasAddCommand = true;
                    break;
                case "update":
                    settings.hasUpdateCommand = true;
                    break;
                case "delete":
                    settings.hasDeleteCommand = true;
                    break;
                default:
                    break;
            }
        }
        return settings;
    }

    @Override
    public boolean isHasAddCommand() {
        return hasAddCommand;
    }

    @Override
    public boolean isHasDeleteCommand() {
        return hasDeleteCommand;
    }

    public boolean isHasSelectCommand() {
        return hasSelectCommand;
    }

    @Override
    public boolean isHasUpdateCommand() {
        return hasUpdateCommand;
    }
}
