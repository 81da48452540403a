/*
 * Static helpers that turn server response bodies into result objects for data source operations
 * and several other API calls. Most use org.json; parseAffectedPrimaryKeys uses Gson and feeds
 * both the remove and update parsers, which count success as at least one affected key.
 * parsePackedRequestResult ties these together: for each query sent in a batch it reads the entry
 * under that query's key and dispatches by query type to the select, remove, update or add parser.
 * Missing required keys usually surface as JSONException or JsonParseException; some methods
 * report failure in the result or return a default instead.
 */
package com.solrafen.norranex.config.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.database.parser.DataSourceSelectResultParser;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.network.exceptions.NorranexApiExceptionHelper;
import com.solrafen.norranex.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.norranex.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseParser {

    /**
     * Success means only that the top-level object has a "review" key; its value is not inspected,
     * and text that is not JSON throws JSONException.
     */
    public static boolean isAddReviewSuccess(String response) throws JSONException {
        JSONObject data = new JSONObject(response);
        return data.has("review");
    }

    /**
     * Keys come from the "result" object, preferring "id" over "value" when both exist. Array
     * elements are read with getAsString, so numbers become their text: {"result":{"id":[5,7]}}
     * gives ["5","7"].
     */
    public static List parseAffectedPrimaryKeys(String responseData) {
        JsonParser parser = new JsonParser();
        JsonElement jRoot = parser.parse(responseData);
        if (!jRoot.isJsonObject()) {
            throw new JsonParseException("Failed parsing response: " + responseData);
        }
        // Gson's getAsJsonObject returns null when "result" is absent, which the check below turns
        // into a JsonParseException.
        JsonObject jObject = jRoot.getAsJsonObject().getAsJsonObject("result");
        if (jObject == null) {
            throw new JsonParseException("Response does not contain \"result\" element: " + responseData);
        }
        String keysPropertyName;
        if (jObject.has("id")) {
            keysPropertyName = "id";
        } else if (jObject.has("value")) {
            keysPropertyName = "value";
        } else {
            throw new JsonParseException("Response does not contain \"id|value\" element: " + responseData);
        }

        JsonElement jIdElement = jObject.get(keysPropertyName);

        List primaryKeys;
        if (jIdElement.isJsonArray()) {
            primaryKeys = new ArrayList();
            JsonArray ids = (JsonArray) jIdElement;
            for (int i = 0; i < ids.size(); ++i) {
                primaryKeys.add(ids.get(i).getAsString());
            }
        } else {
            // a non-array value holds the keys as comma-separated text
            String keysString = jIdElement.getAsString();
            // "a,b" gives [a, b]. An empty string gives an empty list. Otherwise the list is
            // fixed-size.
            primaryKeys = keysString.isEmpty() ? new ArrayList() : Arrays.asList(keysString.split(","));
        }

        return primaryKeys;
    }

    /**
     * A "code" of 0 marks success, and "needUpdate" is copied only when present. Any other code
     * marks failure and takes the message from "message", else from "info". A missing "result" or
     * "code", or a failure with neither message key, throws JSONException.
     */
    public static DataSourceCustomCommandResult parseCustomDatasourceCommandResult(String response) throws JSONException {
        JSONObject resultData = new JSONObject(response).getJSONObject("result");

        DataSourceCustomCommandResult result = new DataSourceCustomCommandResult();
        int errorCode = resultData.getInt("code");
        result.setErrorCode(errorCode);

        if (errorCode == 0) {
            result.setSuccess(true);
            if (resultData.has("needUpdate")) {
                result.setNeedUpdate(resultData.getBoolean("needUpdate"));
            }
        } else {
            result.setSuccess(false);
            String messageKey = resultData.has("message") ? "message" : "info";
            result.setErrorMessage(resultData.getString(messageKey));
        }
        return result;
    }

    /*
    Response - {"norranex_primary_key":{"value":"id of created data"}}
 */
    public static DataSourceAddResult parseDsAddResult(String responseData) throws JSONException {
        // A response without "norranex_primary_key" is reported as failure rather than thrown.
        DataSourceAddResult result = new DataSourceAddResult();
        JSONObject responseJSON = new JSONObject(responseData);
        if (responseJSON.has("norranex_primary_key")) {
            // Once "norranex_primary_key" is present, a missing "value" inside it throws
            // JSONException instead of reporting failure.
            String id = responseJSON.getJSONObject("norranex_primary_key").getString("value");
            result.setSuccess(true);
            result.setNorranexPrimaryKey(id);
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    public static DataSourceRemoveResult parseDsRemoveResult(String responseData) {
        DataSourceRemoveResult result = new DataSourceRemoveResult();
        List primaryKeys = parseAffectedPrimaryKeys(responseData);
        // An empty key list counts as failure, yet the list is stored either way.
        result.setSuccess(!primaryKeys.isEmpty());
        result.setAffectedPrimaryKeys(primaryKeys);
        return result;
    }

    public static DataSourceUpdateResult parseDsUpdateResult(String responseData) {
        DataSourceUpdateResult result = new DataSourceUpdateResult();
        List primaryKeys = parseAffectedPrimaryKeys(responseData);
        // Same rule as removal: success means the server reported at least one affected key.
        result.setSuccess(!primaryKeys.isEmpty());
        result.setAffectedPrimaryKeys(primaryKeys);
        return result;
    }

    /**
     * Expects text such as "Error:404": the six characters of "Error:" are skipped and the rest is
     * parsed, giving 404. Text without the prefix, "Error:" alone, or a prefix followed by
     * anything non-numeric (even a leading space) all give 0, so 0 also means no code.
     */
    public static int parseErrorCode(String responseData) {
        if (responseData.startsWith("Error:")) {
            try {
                return Integer.parseInt(responseData.substring(6));
            } catch (NumberFormatException e) {
                // responseData starts with 'Error:' but no numeric error code follows
            }
        }

        return 0;
    }

    /**
     * A missing "result" throws JSONException, while a "result" without "downloadUrl" throws a
     * plain Exception.
     */
    public static String parseLinkResponse(String json) throws Exception {
        JSONObject responseData = new JSONObject(json).getJSONObject("result");

        if (!responseData.has("downloadUrl")) {
            throw new Exception("Make PDF error");
        }
        return responseData.getString("downloadUrl");
    }

    /**
     * The strings are encoded twice. The "value" under "strings" is itself JSON object text, which
     * is parsed again. Each value then has Java escapes such as \n or \t undone. A "value" that is
     * not a String fails the cast with ClassCastException.
     */
    public static Map parseLocalizationStrings(String responseJson) throws JSONException {
        Map resultMap = new HashMap();

        JSONObject stringsData = new JSONObject(responseJson).getJSONObject("strings");
        String stringsJSON = (String) stringsData.get("value");

        JSONObject stringsObject = new JSONObject(stringsJSON);
        Iterator keys = stringsObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = stringsObject.getString(key);
            value = StringEscapeUtils.unescapeJava(value);
            resultMap.put(key, value);
        }
        return resultMap;
    }

    /**
     * The response must hold a JSON object under every query id in the map; a missing id throws
     * JSONException and a non-object value fails the cast. Queries of a type other than the four
     * handled below get no entry in the result.
     */
    public static DataSourcePackedRequestResult parsePackedRequestResult(Map queriesUsedForRequestMap, String responseBody) throws JSONException {
        JSONObject jResponse = new JSONObject(responseBody);
        DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();

        for (Object queryIdObject : queriesUsedForRequestMap.keySet()) {
            String queryId = (String) queryIdObject;
            JSONObject jQueryResult = (JSONObject) jResponse.get(queryId);
            DataQueryBase batchRequestItem = (DataQueryBase) queriesUsedForRequestMap.get(queryId);
            String queryResultJSON = jQueryResult.toString();


            // The "error" check is made on the whole response, so when it is present every query
            // is recorded as unprocessed, each with an exception built from its own result text
            // and status 200.
            if (jResponse.has("error")) {
                result.addUnprocessedItem(queryId, NorranexApiExceptionHelper.fromResponse(queryResultJSON, 200));
            } else {
                DataSourceOperationResult dataSourceItemResult = null;
                // The data source is looked up for every query, but only the select parser uses
                // it.
                DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(batchRequestItem.getDataSourceId());
                if (batchRequestItem instanceof SelectDataQuery) {
                    SelectDataQuery q = (SelectDataQuery) batchRequestItem;
                    dataSourceItemResult = DataSourceSelectResultParser.parseDsResponse(ds, queryResultJSON, q.getAggregates(), q.getAggregateFunction());
                    DataSourceSelectResult sResult = (DataSourceSelectResult) dataSourceItemResult;
                    // Each returned item is given the query's parent data source item as its
                    // parent.
                    for (DatasourceItem item : sResult.getItems()) {
                        item.setParentItem(q.getParentDataSourceItem());
                    }
                } else if (batchRequestItem instanceof RemoveDataQuery) {
                    dataSourceItemResult = parseDsRemoveResult(queryResultJSON);
                } else if (batchRequestItem instanceof UpdateDataQuery) {
                    dataSourceItemResult = parseDsUpdateResult(queryResultJSON);
                } else if (batchRequestItem instanceof AddDataQuery) {
                    dataSourceItemResult = parseDsAddResult(queryResultJSON);
                }
                if (dataSourceItemResult != null) {
                    result.setResultFor(queryId, dataSourceItemResult);
                }
            }
        }
        return result;
    }

    public static CommunityQuestionsResult parseQuestionsResult(String response) {
        // This response is XML, not JSON, and CommunityQuestionsResult parses it itself.
        return CommunityQuestionsResult.fromXml(response);
    }

    /*
            "{
                "response":{
                    "report":
                    [{
                        "reportId":"...",
                        "reportUrl":"...",
                        "reportName":"...",
                        "reportContentType":"...",
                        "isComplete":false
                }]
            }
        }"
    */
    public static List parseShareReportResponse(String responseString) throws JSONException {
        // "report" may be one object or an array, as in the sample above, and a missing "response"
        // or "report" yields an empty list. reportName, reportUrl and reportContentType are
        // required, while isComplete defaults to true and reportId to an empty string when absent.
        List<SharedReport> sharedReports = new ArrayList<SharedReport>();
        JSONObject jResponseContext = new JSONObject(responseString);

        if (!jResponseContext.has("response")) {
            return sharedReports;
        }

        JSONObject jResponse = jResponseContext.getJSONObject("response");

        if (jResponse == null || !jResponse.has("report")) {
            return sharedReports;
        }

        Object reports = jResponse.get("report");
        JSONArray jsonReportsArr = null;

        // A single report object is wrapped in a one-element array so the loop below handles both
        // shapes alike.
        if (reports instanceof JSONObject) {
            jsonReportsArr = new JSONArray();
            jsonReportsArr.put(reports);
        } else if (reports instanceof JSONArray) {
            jsonReportsArr = (JSONArray) reports;
        }

        for (int i = 0; i < jsonReportsArr.length(); i++) {
            JSONObject jsonReport = jsonReportsArr.getJSONObject(i);

            SharedReport report = new SharedReport();

            report.name = jsonReport.getString("reportName");
            report.url = jsonReport.getString("reportUrl");
            report.type = SharedReport.Type.fromValue(jsonReport.getString("reportContentType"));
            report.isComplete = !jsonReport.has("isComplete") || jsonReport.getBoolean("isComplete");
            report.reportId = jsonReport.has("reportId") ? jsonReport.getString("reportId") : "";
            sharedReports.add(report);
        }

        return sharedReports;
    }

    /**
     * "result" must equal "Success" exactly; otherwise the thrown Exception carries the whole
     * response text as its message. Unlike the share-report parser, "report" here must be a single
     * object.
     */
    public static String parseUrlFromPdfSubmitResult(String json) throws Exception {
        JSONObject JSONreponse = new JSONObject(json);
        JSONreponse = JSONreponse.getJSONObject("response");
        String result = JSONreponse.getString("result");
        if (!"Success".equals(result)) {
            throw new Exception(json);
        }
        JSONreponse = JSONreponse.getJSONObject("report");
        return JSONreponse.getString("reportUrl");
    }

    /**
     * Returns an empty string when the body is not JSON or lacks "result" or "value", so callers
     * cannot tell a failed parse from an empty value.
     */
    public static String parseVerifyOAuth(String responseBody) {
        try {
            return new JSONObject(responseBody).getJSONObject("result").getString("value");
        } catch (JSONException e) {
            return "";
        }
    }
}
