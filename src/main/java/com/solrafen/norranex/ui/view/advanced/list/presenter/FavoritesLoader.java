/*
 * Extends the data source loader for favorites, where an entry may be a reference to another item
 * rather than a copy. Each page is first loaded and added to the provider by the base class.
 * Reference entries the provider does not yet hold are then resolved in a separate background
 * request, and the results are pushed to the FavoritesDataProvider on the main thread. When an
 * item has a detail view id, relationship filling swaps a reference entry for the item it points
 * to.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.norranex.utils.FavoritesUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FavoritesLoader extends DataSourceLoader {
    public FavoritesLoader(FavoritesDataProvider dataProvider, NewNorranexRequestor requestor, DataPager dataPager) {
        super(dataProvider, requestor, dataPager);
    }

    /**
     * Selects entries in REFERENCE mode that the provider does not report as already present, so
     * each page only requests referenced items it still lacks.
     */
    private List<DatasourceItem> getItemsToLoad(List<DatasourceItem> items) {
        List<DatasourceItem> itemsToLoad = new ArrayList<>();
        for (DatasourceItem item: items) {
            if (FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE
                    && !getFavoritesDataProvider().isContainsItem(item)) {
                itemsToLoad.add(item);
            }
        }
        return itemsToLoad;
    }

    @Override
    public Single fillItemFromRelationship(DatasourceItem item, DataSource ds) {
        // Items with an empty detail view id are emitted as filled. Otherwise a REFERENCE entry is
        // replaced by the provider's referenced item, and any other mode is emitted unchanged.
        return super.fillItemFromRelationship(item, ds).flatMap(loadedItem ->
                Single.just(StringUtils.isEmpty(FavoritesUtils.getDetailViewId((DatasourceItem)loadedItem))
                        ? (DatasourceItem)loadedItem
                        : getOriginalItem((DatasourceItem)loadedItem))
        );
    }

    private DatasourceItem getOriginalItem(DatasourceItem item) {
        return FavoritesUtils.getItemMode(item) == FavoritesMode.REFERENCE
                ? getFavoritesDataProvider().getReferencedItem(item)
                : item;
    }

    protected FavoritesDataProvider getFavoritesDataProvider() {
        return (FavoritesDataProvider) super.getDataProvider();
    }

    @Override
    public Single getSingleData() {
        // This runs after the base doOnSuccess, so the page is already in the provider when
        // referenced items are requested.
        return super.getSingleData().doOnSuccess(items -> {
            List<DatasourceItem> itemsToLoad = getItemsToLoad((List<DatasourceItem>) items);
            if (itemsToLoad.isEmpty()) {
                return;
            }

            // This subscription is separate from the returned Single. The page is emitted without
            // waiting for referenced items, and a failure here is only logged.
            FavoritesUtils.loadFlowableReferencedItems(itemsToLoad)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(referenced -> getFavoritesDataProvider().setReferencedItems((List) referenced),
                            error -> Timber.e((Throwable) error));
        });
    }
}
