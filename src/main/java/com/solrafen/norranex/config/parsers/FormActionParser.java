/*
 * Reads a form's submit actions into FormAction objects and drops duplicates. parseActions turns
 * its input into an array, builds one action per object through parseAction, then runs
 * removeDoubleAction, which callers may also use on any list. parseAction calls a setter only when
 * its key holds a non-null value, so FormAction's defaults survive missing keys. The exceptions
 * are command and guid, which are passed to their setters even when absent, as null.
 */
package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.DataSourceEnums;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the submit actions of a form and works on them.
 */
public abstract class FormActionParser {

    /**
     * Reads an array (or a single object) of actions, each named like the fields of FormAction:
     * "actionType", "methodType", "responseType", "url", "parametersFormat", "dataSourceId",
     * "command", "submissionType", "aggregateFunction", "guid", "multipleAdding",
     * "fillFormFrom". Absent keys keep FormAction's defaults. Equal actions are kept once.
     */
    public static List<FormAction> parseActions(JsonElement json) {
        List<FormAction> actions = new ArrayList<>();
        // Null or JSON null gives an empty list; no actions is a valid configuration.
        if (json == null || json.isJsonNull()) {
            return actions;
        }
        JsonArray array;
        if (json.isJsonArray()) {
            array = json.getAsJsonArray();
        } else {
            // A single action object is wrapped so the loop handles both shapes.
            array = new JsonArray();
            array.add(json);
        }
        for (JsonElement element : array) {
            actions.add(parseAction(element.getAsJsonObject()));
        }
        // Duplicates are removed only after every action is fully populated, so equals compares
        // complete actions.
        removeDoubleAction(actions);
        return actions;
    }

    private static FormAction parseAction(JsonObject json) {
        FormAction action = new FormAction();
        String actionType = getString(json, "actionType");
        if (actionType != null) {
            action.setActionType(actionType);
        }
        String methodType = getString(json, "methodType");
        if (methodType != null) {
            action.setMethodType(methodType);
        }
        String responseType = getString(json, "responseType");
        if (responseType != null) {
            action.setResponseType(responseType);
        }
        String url = getString(json, "url");
        if (url != null) {
            action.setUrl(url);
        }
        String parametersFormat = getString(json, "parametersFormat");
        if (parametersFormat != null) {
            action.setParametersFormat(parametersFormat);
        }
        // getAsInt throws NumberFormatException for a string that is not a number, for example
        // "abc".
        JsonElement dataSourceId = json.get("dataSourceId");
        if (dataSourceId != null && !dataSourceId.isJsonNull()) {
            action.setDataSourceId(dataSourceId.getAsInt());
        }
        // Unlike the keys around it, command is set unconditionally, so a missing key passes null
        // to the setter.
        action.setCommand(getString(json, "command"));
        String submissionType = getString(json, "submissionType");
        if (submissionType != null) {
            // Text is turned into an enum only when present; an absent key keeps the default
            // submission type.
            action.setSubmissionType(DataSourceEnums.SubmissionType.fromValue(submissionType));
        }
        String aggregateFunction = getString(json, "aggregateFunction");
        if (aggregateFunction != null) {
            action.setAggregateFunction(AggregateFunction.fromString(aggregateFunction));
        }
        action.setGuid(getString(json, "guid"));
        JsonElement multipleAdding = json.get("multipleAdding");
        if (multipleAdding != null && !multipleAdding.isJsonNull()) {
            // A string "true" also reads as true, because Gson parses string primitives.
            action.setMultipleAdding(multipleAdding.getAsBoolean());
        }
        String fillFormFrom = getString(json, "fillFormFrom");
        if (fillFormFrom != null) {
            action.setFillFormFrom(DataSourceEnums.FillFormFrom.fromValue(fillFormFrom));
        }
        return action;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Removes, in place, every action equal to an earlier one (FormAction.equals), so the first
     * of equal actions stays where it was.
     */
    public static void removeDoubleAction(List<FormAction> actions) {
        // contains uses FormAction.equals and scans the list, so the cost grows with the square of
        // the list size. For example, [A, B, A2, C] where A2 equals A becomes [A, B, C].
        List<FormAction> seen = new ArrayList<>();
        Iterator<FormAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            FormAction action = iterator.next();
            if (seen.contains(action)) {
                // Removing through the iterator avoids ConcurrentModificationException; a list
                // whose iterator does not support remove, such as an unmodifiable list, throws
                // UnsupportedOperationException here.
                iterator.remove();
            } else {
                seen.add(action);
            }
        }
    }
}
