/*
 * Pages through a data source query one page at a time, tracking the server total and how many
 * items have arrived so far. nextPage advances the query's start index, loads through the
 * interactor and records the total and count. It then drops null or deleted items, and clears the
 * loading flag on success, error or disposal. changeQuery swaps in a new query and resets the
 * counters, unless an equal query is already loading.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import timber.log.Timber;

public class DataSourceDataPager implements DataPager {

    private SelectDataQuery query;
    /**
     * A value of -1 means the total is not yet known, so hasNextPage allows a first page.
     */
    private int total = -1;
    private int currentItemsCount = 0;
    private volatile boolean isLoading = false;
    private DataSourceInteractor interactor;

    public DataSourceDataPager(DataSourceInteractor dataSourceInteractor) {
        this.interactor = dataSourceInteractor;
    }

    private void transformQueryForNextPage(SelectDataQuery query) {
        // Start holds a page index, not a row offset; each nextPage call moves it forward by one
        // before loading.
        query.setStart(query.getStart() + 1);
    }

    public boolean changeQuery(SelectDataQuery newQuery) {
        // An equal query is refused with false while a load runs, so that load is left alone; any
        // other query replaces it and resets paging.
        if (isLoading && this.query != null && this.query.equals(newQuery)) {
            return false;
        }
        this.query = newQuery;
        reset();
        return true;
    }

    @Override
    public boolean changeQuery(Object query) {
        return changeQuery((SelectDataQuery) query);
    }

    @Override
    public boolean hasNextPage() {
        // Example: with a total of 45 and 40 items counted, another page is allowed; at 45 paging
        // stops.
        return !isLoading
                && (total < 0
                || currentItemsCount < total);
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public Single nextPage() {
        if (isLoading || !hasNextPage()) {
            // singleOrError on an empty Observable signals NoSuchElementException, so callers see
            // an error instead of a page.
            return Observable.<List<DatasourceItem>>empty().singleOrError();
        }
        transformQueryForNextPage(query);
        isLoading = true;
        return Single.defer(() -> interactor.load(query))
                .doOnSuccess(o -> {
                    DataSourceSelectResult dataSourceSelectResult = o;
                    total = dataSourceSelectResult.getTotal();
                    // This counts items before the deleted filter below, so the count keeps pace
                    // with the server total.
                    currentItemsCount += dataSourceSelectResult.getItems().size();
                })
                .flatMap(selectResult -> Single.just(selectResult.getItems()))
                .flatMap(items -> Flowable.fromIterable((List) items)
                        .filter(o -> {
                            DatasourceItem item = (DatasourceItem) o;
                            return item != null && !item.isNorranexIsDeleted();
                        })
                        .toList())
                .doOnSuccess(datasourceItems -> {
                    isLoading = false;
                })
                // A failed page ends the load too, so a refresh can ask for the same query again.
                .doOnError(e -> isLoading = false)
                .doOnDispose(() -> {
                    Timber.v("nextPage Flowable unsubscribed");
                    isLoading = false;
                });
    }

    public void reset() {
        // A start of -1 makes the next nextPage request ask for page 0.
        query.setStart(-1);
        total = -1;
        currentItemsCount = 0;
        isLoading = false;
    }
}
