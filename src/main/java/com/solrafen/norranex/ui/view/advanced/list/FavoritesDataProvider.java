/*
 * Extends DataSourceDataProvider for favorites lists in which REFERENCE-mode favorites stand for
 * an item in another data source. Referenced items supplied through setReferencedItems are stored
 * under a "<dataSourceId>_<pk>" key. getReferencedItem(position) swaps a reference favorite for
 * its stored item mapped through FavoritesUtils. clear and remove update this map after the base
 * list, and all map access is synchronized on the instance.
 */
package com.solrafen.norranex.ui.view.advanced.list;

import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.norranex.utils.FavoritesUtils;

import java.util.HashMap;
import java.util.List;

public class FavoritesDataProvider extends DataSourceDataProvider {
    /**
     * Keys are strings and values are DatasourceItems; a favorite's parent id and pk must produce
     * the same key as the referenced item's own id and pk, so source 12 with pk "A7" gives "12_A7"
     * on both sides.
     */
    private final HashMap referencedItemsMap = new HashMap();

    private String getMapKeyFromFavoritesItem(DatasourceItem item) {
        int dataSourceId = FavoritesUtils.getParentDataSourceId(item);
        String pk = FavoritesUtils.getParentPk(item);

        return String.valueOf(dataSourceId) + "_" +  pk;
    }

    private String getMapKeyFromReferencedItem(DatasourceItem item) {
        int dataSourceId = item.getDataSourceId();
        String pk = item.getPrimaryKey();

        return String.valueOf(dataSourceId) + "_" +  pk;
    }

    /**
     * Only REFERENCE-mode favorites remove an entry; for other modes the map is left unchanged.
     */
    private synchronized void removeReferencedItemsMap(DatasourceItem item) {
        if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
            String key = getMapKeyFromFavoritesItem(item);
            referencedItemsMap.remove(key);
        }
    }

    private synchronized void clearReferencedItemsMap() {
        referencedItemsMap.clear();
    }

    @Override
    protected void clear() {
        super.clear();

        clearReferencedItemsMap();
    }

    @Override
    protected void remove(DatasourceItem item) {
        super.remove(item);

        removeReferencedItemsMap(item);
    }

    public DatasourceItem getReferencedItem(int position) {
        DatasourceItem item = getItem(position);
        if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE) {
            // With no stored entry, the favorite itself is returned, and that is what
            // getMappedItem receives; non-reference items are returned unchanged.
            DatasourceItem referencedItem = getReferencedItem(item);
            referencedItem = FavoritesUtils.getMappedItem(item, referencedItem);
            item = referencedItem;
        }
        return item;
    }

    public synchronized DatasourceItem getReferencedItem(DatasourceItem item) {
        String key = getMapKeyFromFavoritesItem(item);
        // Falls back to the argument itself when the key is missing.
        return referencedItemsMap.containsKey(key) ? (DatasourceItem) referencedItemsMap.get(key) : item;
    }

    public synchronized boolean isContainsItem(DatasourceItem datasourceItem) {
        String key = this.getMapKeyFromFavoritesItem(datasourceItem);
        return this.referencedItemsMap.containsKey(key);
    }

    public synchronized void setReferencedItems(List items) {
        // The unchecked cast throws on any element that is not a DatasourceItem; an item with the
        // same id and pk replaces the earlier one, and entries already stored are kept.
        for (DatasourceItem item : (List<DatasourceItem>) items) {
            String key = this.getMapKeyFromReferencedItem(item);
            this.referencedItemsMap.put(key, item);
        }
    }
}
