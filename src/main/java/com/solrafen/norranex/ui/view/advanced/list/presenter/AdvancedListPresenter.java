/*
 * Defines the contract between an advanced list view and its presenter. The view forwards user
 * actions such as clicks, checks, scrolling, search and share requests, plus lifecycle events. The
 * presenter loads and pages data, tracks selection and share mode, and holds the control's current
 * value.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.values.SValue;

import java.util.List;

public interface AdvancedListPresenter {
    void addItem();

    void clearItems();

    void deleteItem(int position);

    void editItem(int position);

    void enableShareMode();

    SValue getValue();

    boolean isUserHasDeletePermission();

    boolean isUserHasUpdatePermission();

    void loadData();

    void onAttachedToWindow();

    void onCloseShare();

    void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<com.solrafen.norranex.config.database.DatasourceItem> items);

    void onDestroy();

    void onDetachedFromWindow();

    void onItemCheck(int position, boolean checked);

    void onItemClick(int position);

    void onScrollChanged(int firstVisibleItem, int lastVisibleItem);

    void onShareClicked();

    void search(String query);

    void selectAll(boolean isSelected);

    /**
     * In the implementation, the value's search filters feed every query, so it is set before
     * loadData or search runs.
     */
    void setValue(SValue value);

    void share(String shareType);

    void syncSelectAllButtonState();
}
