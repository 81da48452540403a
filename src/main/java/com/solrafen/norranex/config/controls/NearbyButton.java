package com.solrafen.norranex.config.controls;

/**
 * Screen listing the businesses near the user, from the data source dataSource.
 */
public class NearbyButton extends NorranexButton {
    private String dataSource = "";
    private String tabId = "";
    private String tabType = "";

    public NearbyButton(String controlId) {
        setControlId(controlId);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
