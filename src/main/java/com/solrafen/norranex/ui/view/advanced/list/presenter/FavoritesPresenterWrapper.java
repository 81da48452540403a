/*
 * Wraps an AdvancedListPresenterImpl for the favorites list and passes every call through
 * unchanged, except item clicks. A click looks up the referenced item for that position in the
 * FavoritesDataProvider and hands it to onItemLoad. This opens the item a favorite points to
 * rather than the favorite entry itself. The wrapped presenter's data provider must therefore be a
 * FavoritesDataProvider, or the cast in onItemClick fails.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DataSourceInvalidateListener;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SSearchableValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.advanced.list.FavoritesDataProvider;

import java.util.List;

public class FavoritesPresenterWrapper implements AdvancedListPresenter {
    private final AdvancedListPresenterImpl advancedListPresenter;

    public FavoritesPresenterWrapper(AdvancedListPresenterImpl advancedListPresenter) {
        this.advancedListPresenter = advancedListPresenter;
    }

    @Override
    public void addItem() {
        advancedListPresenter.addItem();
    }

    @Override
    public void clearItems() {
        advancedListPresenter.clearItems();
    }

    @Override
    public void deleteItem(int position) {
        advancedListPresenter.deleteItem(position);
    }

    @Override
    public void editItem(int position) {
        advancedListPresenter.editItem(position);
    }

    @Override
    public void enableShareMode() {
        advancedListPresenter.enableShareMode();
    }

    @Override
    public boolean isUserHasDeletePermission() {
        return advancedListPresenter.isUserHasDeletePermission();
    }

    @Override
    public boolean isUserHasUpdatePermission() {
        return advancedListPresenter.isUserHasUpdatePermission();
    }

    @Override
    public void loadData() {
        advancedListPresenter.loadData();
    }

    @Override
    public void onAttachedToWindow() {
        advancedListPresenter.onAttachedToWindow();
    }

    @Override
    public void onCloseShare() {
        advancedListPresenter.onCloseShare();
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<DatasourceItem> added) {
        advancedListPresenter.onDataSourceInvalidated(dataSourceId, reason, added);
    }

    @Override
    public void onDestroy() {
        advancedListPresenter.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        advancedListPresenter.onDetachedFromWindow();
    }

    @Override
    public void onItemCheck(int position, boolean value) {
        advancedListPresenter.onItemCheck(position, value);
    }

    @Override
    public void onItemClick(int position) {
        // The wrapped presenter's own onItemClick is bypassed, so any click handling it does is
        // skipped for favorites.
        DatasourceItem item = ((FavoritesDataProvider)advancedListPresenter.getDataProvider()).getReferencedItem(position);
        advancedListPresenter.onItemLoad(item);
    }

    @Override
    public void onScrollChanged(int firstVisibleItem, int lastVisibleItem) {
        advancedListPresenter.onScrollChanged(firstVisibleItem, lastVisibleItem);
    }

    @Override
    public void onShareClicked() {
        advancedListPresenter.onShareClicked();
    }

    @Override
    public void search(String value) {
        advancedListPresenter.search(value);
    }

    @Override
    public void selectAll(boolean select) {
        advancedListPresenter.selectAll(select);
    }

    @Override
    public SValue getValue() {
        return advancedListPresenter.getValue();
    }

    public void setValue(SSearchableValue value) {
        advancedListPresenter.setValue(value);
    }

    @Override
    public void setValue(SValue value) {
        // Any SValue passed here must be an SSearchableValue, or the cast throws
        // ClassCastException.
        setValue((SSearchableValue) value);
    }

    @Override
    public void share(String shareType) {
        advancedListPresenter.share(shareType);
    }

    @Override
    public void syncSelectAllButtonState() {
        advancedListPresenter.syncSelectAllButtonState();
    }
}
