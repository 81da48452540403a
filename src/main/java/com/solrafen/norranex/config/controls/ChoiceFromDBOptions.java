/*
 * Settings for a choice whose options come from a data source: a data source id, a field id, a
 * parent multiple-input id, and search and sort conditions.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;

import java.util.List;

public class ChoiceFromDBOptions {

    private int dataSourceId;
    private String fieldId;
    private String parentMultipleInputId;
    private ServerSearchConditions serverSearchConditions;
    private ServerSortConditions serverSortOptions;

    /**
     * Both condition objects are created here, so their getters return non-null values until a
     * setter is given null.
     */
    public ChoiceFromDBOptions() {
        this.serverSearchConditions = new ServerSearchConditions();
        this.serverSortOptions = new ServerSortConditions();
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getParentMultipleInputId() {
        return parentMultipleInputId;
    }

    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchConditions;
    }

    /**
     * Returns the list held inside ServerSortConditions itself, so changes to it show in this
     * object. setSortOptions swaps that inner list and keeps the ServerSortConditions object.
     */
    public List getSortOptions() {
        return serverSortOptions.serverSortOptions;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setParentMultipleInputId(String parentMultipleInputId) {
        this.parentMultipleInputId = parentMultipleInputId;
    }

    public void setServerSearchOptions(ServerSearchConditions serverSearchConditions) {
        this.serverSearchConditions = serverSearchConditions;
    }

    public void setSortOptions(List sortOptions) {
        this.serverSortOptions.serverSortOptions = sortOptions;
    }

}
