/*
 * Carries a PDF viewer's settings, a fixed url and a field reference, each starting empty rather
 * than null, built from either an existing control or a bare control id.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;

/**
 * Screen showing the PDF document at url, or at the address held by fieldId.
 */
public class PDFViewerControl extends NorranexButton implements HasFieldId {
    private String url = "";
    /**
     * Defaults to FieldId.EMPTY, so the HasFieldId getter returns null only if null is set.
     */
    private FieldId fieldId = FieldId.EMPTY;
    private String icon2 = "";

    public PDFViewerControl(Control control) {
        super(control);
    }

    public PDFViewerControl(String controlId) {
        setControlId(controlId);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }
}
