/*
 * Extends a text value with the DatasourceItem row behind it. clear and copyTo call the text
 * value's versions first and then handle the row, so text and row are reset or copied together.
 */
package com.solrafen.norranex.config.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrafen.norranex.config.database.DatasourceItem;

/**
 * A data source calculated field that returns a whole row: the row's text and the row itself.
 */
public class SCalculatedFieldValue extends STextValue {

    private static final long serialVersionUID = 1L;

    /**
     * With WRITE_ONLY, Jackson fills the row when reading JSON but leaves it out when writing.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private DatasourceItem datasourceItem;

    public SCalculatedFieldValue() {
    }

    public SCalculatedFieldValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        super.clear();
        datasourceItem = null;
    }

    @Override
    public SCalculatedFieldValue clone(String controlId) {
        SCalculatedFieldValue value = new SCalculatedFieldValue(controlId);
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SCalculatedFieldValue value) {
        super.copyTo(value);
        // The original and the copy share the same row object.
        value.datasourceItem = datasourceItem;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }
}
