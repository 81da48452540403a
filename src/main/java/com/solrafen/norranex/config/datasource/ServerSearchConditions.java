/*
 * Mutable holder for server search settings: raw lists of where items and request parameters,
 * stored by reference and null until set, a filter mode starting as ALL_NOT_REQUIRED, and a public
 * isAlwaysApply flag starting false.
 */
package com.solrafen.norranex.config.datasource;

import java.util.List;

public class ServerSearchConditions {
    public boolean isAlwaysApply = false;
    private List whereItems;
    private List requestParams;
    private SearchFilterMode searchFilterMode = SearchFilterMode.ALL_NOT_REQUIRED;

    public List getRequestParams() {
        return this.requestParams;
    }

    public List getWhereItems() {
        return this.whereItems;
    }

    public void setRequestParams(List params) {
        this.requestParams = params;
    }

    public void setSearchFilterMode(SearchFilterMode searchFilterMode) {
        this.searchFilterMode = searchFilterMode;
    }

    public void setWhereItems(List whereItems) {
        this.whereItems = whereItems;
    }
}
