/*
 * Implements ItemEditView with add and edit methods that ignore their items and do nothing.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.config.database.DatasourceItem;

public class EmptyItemEditView implements ItemEditView {
    @Override
    public void add(DatasourceItem item, DatasourceItem parentItem) {

    }

    @Override
    public void edit(DatasourceItem item, DatasourceItem parentItem) {

    }
}
