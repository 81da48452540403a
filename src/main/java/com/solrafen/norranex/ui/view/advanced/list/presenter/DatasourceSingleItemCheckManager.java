/*
 * Tracks a single checked data source item, keying each item by its own hashCode.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DatasourceItem;

public class DatasourceSingleItemCheckManager extends SingleItemsCheckManager<DatasourceItem> {

    @Override
    public int getItemHashCode(DatasourceItem item) {
        return item.hashCode();
    }
}
