/*
 * Serializable holder for a search's where items, request parameters, filter mode and readiness
 * flag. It starts with empty lists, ALL_NOT_REQUIRED and not ready. Getters return the live lists,
 * so callers change them in place, and setters replace the list references.
 */
package com.solrafen.norranex.config.database.entity;

import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.datasource.SearchFilterMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DsSearchFilter implements Serializable {

    /**
     * Changing this number stops previously serialized filters from deserializing.
     */
    private static final long serialVersionUID = -689986715281638920L;
    private List<WhereItem> whereItems = new ArrayList<>();
    private List<DsRequestParam> dsRequestParams = new ArrayList<>();
    private SearchFilterMode searchFilterMode = SearchFilterMode.ALL_NOT_REQUIRED;
    /**
     * False until a caller marks the filter ready through setReady.
     */
    private boolean isReady = false;

    public List<DsRequestParam> getDsRequestParams() {
        return dsRequestParams;
    }

    public SearchFilterMode getSearchFilterMode() {
        return searchFilterMode;
    }

    public List<WhereItem> getWhereItems() {
        return whereItems;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setDsRequestParams(List<DsRequestParam> dsRequestParams) {
        this.dsRequestParams = dsRequestParams;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public void setSearchFilterMode(SearchFilterMode searchFilterMode) {
        this.searchFilterMode = searchFilterMode;
    }

    public void setWhereItems(List<WhereItem> whereItems) {
        this.whereItems = whereItems;
    }
}
