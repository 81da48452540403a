package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceWebServiceSettings;
import com.solrafen.norranex.config.database.ServerRequestParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the request parameters a control sends with the select of a web service data source.
 */
public abstract class ServerRequestParamParser {

    /**
     * Reads the "requestParams" array of {"name", "value"} from the search options; the value is
     * the source of the parameter's value (a "<controlId>" placeholder or literal text). Whether
     * a parameter is required comes from the data source's select parameters of the same name,
     * or from the entry's own "isRequired" when the data source does not list it. Without the
     * array the list is empty.
     */
    public static List<ServerRequestParam> parseRequestParams(JsonObject searchOptions, DataSource dataSource) {
        List<ServerRequestParam> result = new ArrayList<>();
        JsonElement params = searchOptions.get("requestParams");
        if (params == null || !params.isJsonArray()) {
            return result;
        }
        Map selectParams = null;
        if (dataSource != null && dataSource.getWebSettings() != null) {
            selectParams = dataSource.getWebSettings().getSelectRequestParams();
        }
        for (JsonElement element : params.getAsJsonArray()) {
            JsonObject param = element.getAsJsonObject();
            String name = param.get("name").getAsString();
            JsonElement valueElement = param.get("value");
            String valueSource = valueElement == null || valueElement.isJsonNull() ? "" : valueElement.getAsString();
            boolean required;
            if (selectParams != null && selectParams.containsKey(name)) {
                required = ((DataSourceWebServiceSettings.WebServiceRequestParam) selectParams.get(name)).required;
            } else {
                JsonElement requiredElement = param.get("isRequired");
                required = requiredElement != null && !requiredElement.isJsonNull() && requiredElement.getAsBoolean();
            }
            result.add(new ServerRequestParam(name, valueSource, required));
        }
        return result;
    }
}
