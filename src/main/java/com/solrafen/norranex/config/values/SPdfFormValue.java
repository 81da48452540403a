/*
 * A PDF form value that can also hold a data source item. That item is copied by reference in
 * clones and is accepted from JSON but never written out to it.
 */
package com.solrafen.norranex.config.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrafen.norranex.config.database.DatasourceItem;

public class SPdfFormValue extends SPdfDocumentValueBase {

    private static final long serialVersionUID = 6697864691378701328L;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private DatasourceItem dataSourceItem = null;

    public SPdfFormValue() {
    }

    public SPdfFormValue(String controlId) {
        super(controlId);
    }

    public static SPdfFormValue createEmpty() {
        SPdfFormValue value = new SPdfFormValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SPdfFormValue clone(String controlId) {
        SPdfFormValue value = new SPdfFormValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SPdfFormValue value) {
        // super.copyTo deep-copies the form fields first; the data source item is then shared by
        // reference, not duplicated.
        super.copyTo(value);
        value.dataSourceItem = this.dataSourceItem;
    }

    public DatasourceItem getDataSourceItem() {
        return dataSourceItem;
    }

    public void setDataSourceItem(DatasourceItem dataSourceItem) {
        this.dataSourceItem = dataSourceItem;
    }

}
