package com.solrafen.norranex.config.controls;

/**
 * Screen listing the businesses near the user that match searchText, without choosing a category
 * first; excludeFromSearch is the match the results are forced to.
 */
public class NearbyNoCategoriesButton extends NorranexButton {
    private String dataSource = "";
    private String searchText = "";
    private String excludeFromSearch = "";

    public NearbyNoCategoriesButton(String controlId) {
        setControlId(controlId);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setExcludeFromSearch(String excludeFromSearch) {
        this.excludeFromSearch = excludeFromSearch;
    }
}
