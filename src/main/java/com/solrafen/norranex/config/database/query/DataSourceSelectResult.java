/*
 * Result of a select: the items read, the total reported by the source and an error code.
 * isSuccess depends only on errorCode being 0, so the inherited success flag has no effect here.
 * The copy constructor puts the old items into a fresh list while sharing the item objects, and a
 * null source gives an empty result with total 0.
 */
package com.solrafen.norranex.config.database.query;

import com.solrafen.norranex.config.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

public class DataSourceSelectResult extends DataSourceOperationResult {

    private static final long serialVersionUID = -3536223696134940928L;

    /**
     * Original items.
     */
    private List<DatasourceItem> items = new ArrayList<>();
    /**
     * Number of items selected from data source.
     */
    private int total;
    private int errorCode;

    public DataSourceSelectResult() {
        items = new ArrayList<>();
    }

    public DataSourceSelectResult(DataSourceSelectResult old) {
        this();

        if (old != null) {
            this.items.addAll(old.getItems());
            this.total = old.getTotal();
            this.errorCode = old.errorCode;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<DatasourceItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The caller's list itself is kept, so later getItems calls and additions work on that list.
     */
    public void setItems(List<DatasourceItem> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
