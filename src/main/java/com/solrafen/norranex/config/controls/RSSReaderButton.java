/*
 * Holds an RSS reader screen's settings, created from a control id, with a fixed url and a field
 * reference that can supply the address instead.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;

/**
 * Screen showing the RSS feed at url, or at the address held by urlFieldId.
 */
public class RSSReaderButton extends NorranexButton implements HasFieldId {
    private String tabId = "";
    private String tabType = "";
    private String url = "";
    /**
     * Defaults to FieldId.EMPTY instead of null.
     */
    private FieldId urlFieldId = FieldId.EMPTY;

    public RSSReaderButton(String controlId) {
        setControlId(controlId);
    }

    /**
     * Serves HasFieldId by returning urlFieldId, so getFieldId and getUrlFieldId always give the
     * same object.
     */
    @Override
    public FieldId getFieldId() {
        return urlFieldId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }
}
