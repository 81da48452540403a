/*
 * Holds the list items loaded from a data source and notifies registered data set observers when
 * they change. Adding and removing items report a change, while clearing reports invalidation.
 * Checked state comes from an optional check manager.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.solrafen.norranex.config.database.DatasourceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSourceDataProvider implements CheckableDataProvider {

    private DataSetObservable observable = new DataSetObservable();
    protected List<DatasourceItem> availableItems = new ArrayList<>();
    private CheckManager checkManager;

    public void addItems(List<DatasourceItem> datasourceItems) {
        availableItems.addAll(datasourceItems);
        observable.notifyChanged();
    }

    protected void clear() {
        availableItems.clear();
        observable.notifyInvalidated();
    }

    @Override
    public int getCount() {
        return availableItems.size();
    }

    @Override
    public DatasourceItem getItem(int position) {
        // A position past the end gives null instead of an item.
        if (position < availableItems.size()) {
            return availableItems.get(position);
        }
        return null;
    }

    /**
     * @return unmodifiable view of the dataSource items
     */
    public List<DatasourceItem> getItems() {
        return Collections.unmodifiableList(availableItems);
    }

    @Override
    public boolean isItemChecked(int position) {
        // Without a check manager, no item counts as checked.
        if (checkManager == null) {
            return false;
        }
        DatasourceItem item = getItem(position);
        return item != null &&
                checkManager.isItemChecked(item);
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    protected void remove(DatasourceItem removedItem) {
        // Removal matches by equals and drops only the first equal entry.
        availableItems.remove(removedItem);
        observable.notifyChanged();
    }

    public void setCheckManager(CheckManager checkManager) {
        this.checkManager = checkManager;
    }

    public void unregisterAll() {
        observable.unregisterAll();
    }
}
