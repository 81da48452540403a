/*
 * Tracks multiple checked data source items, keying each item by its own hashCode.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DatasourceItem;

public class DatasourceMultipleItemCheckManager extends MultipleItemsCheckManager<DatasourceItem> {

    @Override
    public int getItemHashCode(DatasourceItem item) {
        return item.hashCode();
    }
}
