package com.solrafen.norranex.config.controls;

import java.util.List;

/**
 * A page of a multi-tab container, which also has an id and the icon of its tab.
 */
public class ExpandedNorranexPage extends NorranexPage {
    private String pageId;
    private String icon;

    public ExpandedNorranexPage() {
    }

    public ExpandedNorranexPage(String title, List<Control> controls) {
        super(title, controls);
    }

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
