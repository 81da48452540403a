/*
 * Collects the results of several named operations in one request, keeping either a result or an
 * API exception for each name. isSuccess ignores the inherited flag and is true once any result is
 * stored, even if other names failed or the stored results report failure. The getters return null
 * for a name never added, and adding a name again replaces its entry.
 */
package com.solrafen.norranex.config.database.query;

import com.solrafen.norranex.network.exceptions.NorranexApiException;

import java.util.HashMap;
import java.util.Map;

public class DataSourcePackedRequestResult extends DataSourceOperationResult {

    private Map<String, DataSourceOperationResult> resultsMap = new HashMap<>();
    private Map<String, NorranexApiException> unprocessedItems = new HashMap<>();


    public void addUnprocessedItem(String name, NorranexApiException e) {
        unprocessedItems.put(name, e);
    }

    public DataSourceOperationResult getResultFor(String name) {
        return resultsMap.get(name);
    }

    public Map<String, DataSourceOperationResult> getResultsMap() {
        return resultsMap;
    }

    public NorranexApiException getUnprocessedItemsFor(String name) {
        return unprocessedItems.get(name);
    }

    @Override
    public boolean isSuccess() {
        return !resultsMap.isEmpty();
    }

    public void setResultFor(String name, DataSourceOperationResult result) {
        resultsMap.put(name, result);
    }
}
