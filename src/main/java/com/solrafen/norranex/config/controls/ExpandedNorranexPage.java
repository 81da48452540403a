package com.solrafen.norranex.config.controls;

/**
 * A page of a multi-tab container, which also has an id and the icon of its tab.
 */
public class ExpandedNorranexPage extends NorranexPage {
    private String pageId;
    private String icon;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
