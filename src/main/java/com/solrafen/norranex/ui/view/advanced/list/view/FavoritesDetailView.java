/*
 * Wraps another DetailView and passes every call to it unchanged, except show with a parent item.
 * There the parent is checked as a favorite: in REFERENCE mode its stored detail view id decides
 * which detail form is shown. Otherwise the wrapped view handles the item with its parent.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.utils.FavoritesUtils;

import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class FavoritesDetailView implements DetailView {

    private final DetailView detailView;

    public FavoritesDetailView(DetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void attach(ViewGroup mainLayout) {
        detailView.attach(mainLayout);
    }

    /**
     * Returns an empty string for any item not in REFERENCE mode, and otherwise whatever id
     * FavoritesUtils returns.
     */
    public String getDetailViewControlId(DatasourceItem item) {
        String detailViewControlId = "";
        if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
            detailViewControlId = FavoritesUtils.getDetailViewId(item);
        }
        return detailViewControlId;
    }

    @Override
    public Serializable getState() {
        return detailView.getState();
    }

    @Override
    public void hideLoading() {
        detailView.hideLoading();
    }

    @Override
    public void hideView() {
        detailView.hideView();
    }

    @Override
    public void loadState(Serializable state) {
        detailView.loadState(state);
    }

    @Override
    public void setActivityResults(Collection activityResults) {
        detailView.setActivityResults(activityResults);
    }

    @Override
    public void show(DatasourceItem item, DatasourceItem parentItem) {
        String detailViewControlId = getDetailViewControlId(parentItem);
        // StringUtils.isEmpty also treats null as empty, so a missing id falls back to the
        // parent-based show; the other branch goes through this class's own show, which delegates
        // too.
        if (StringUtils.isEmpty(detailViewControlId)) {
            detailView.show(item, parentItem);
        } else {
            show(item, detailViewControlId);
        }
    }

    @Override
    public void show(DatasourceItem item, String detailViewControlId) {
        detailView.show(item, detailViewControlId);
    }

    @Override
    public void showLoading() {
        detailView.showLoading();
    }

    @Override
    public void showView() {
        detailView.showView();
    }
}
