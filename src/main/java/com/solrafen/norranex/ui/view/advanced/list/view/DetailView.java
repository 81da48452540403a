/*
 * Defines what a detail pane for list items offers: attaching to a layout, showing an item by
 * detail form id or by parent item, loading and visibility toggles, and saving and restoring
 * state.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.norranex.config.database.DatasourceItem;

import java.io.Serializable;
import java.util.Collection;

public interface DetailView {
    void attach(ViewGroup mainLayout);

    Serializable getState();

    void hideLoading();

    void hideView();

    void loadState(Serializable state);

    void setActivityResults(Collection activityResults);

    void show(DatasourceItem item, String detailViewControlId);

    void show(DatasourceItem item, DatasourceItem parentItem);

    void showLoading();

    void showView();
}
