/*
 * Contract for starting the creation of a new item or the editing of an existing one, each given
 * its parent item.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.config.database.DatasourceItem;

public interface ItemEditView {
    void add(DatasourceItem newItem, DatasourceItem parent);

    void edit(DatasourceItem item, DatasourceItem parent);
}
