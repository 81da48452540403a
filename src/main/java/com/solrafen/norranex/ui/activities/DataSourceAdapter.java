/*
 * Loads the items for one select query in the background and hands them to a listener. Each load
 * clears the previous results and pending subscription. The interactor's result records the total
 * count and is reduced to non-null, non-deleted items. On the main thread that list becomes the
 * current items and is passed to the listener, or the error is reported. Position lookups and
 * removals then work on that in-memory list.
 */
package com.solrafen.norranex.ui.activities;

import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceInteractor;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DataSourceAdapter {

    private Listener listener;
    private SelectDataQuery query;
    private List availableItems;
    // Contains count of all items according to query
    private int totalCount = -1;
    /**
     * True from the start of a load until the success or error callback runs.
     */
    private boolean isLoading = false;

    private DataSourceInteractor interactor = new DataSourceInteractor();
    private final CompositeDisposable compositeSubscription = new CompositeDisposable();

    public DataSourceAdapter(SelectDataQuery query) {
        this.query = query;
        this.availableItems = new ArrayList();
    }

    private void loadData(SelectDataQuery query) {
        // clear disposes any load still in flight, so an older query's result cannot overwrite
        // this one.
        clear();

        isLoading = true;

        onDataLoadingStarted();

        // totalCount is taken from the unfiltered result on the io thread. The list size
        // afterwards can therefore be smaller than totalCount, once null and deleted items are
        // dropped.
        Disposable disposable = interactor.load(query)
                .doOnSuccess((DataSourceSelectResult dataSourceSelectResult) -> totalCount = dataSourceSelectResult.getTotal()).subscribeOn(Schedulers.io())
                .flatMap(dataSourceSelectResult -> Single.just(dataSourceSelectResult.getItems())).subscribeOn(Schedulers.io())
                .flatMap(items -> Observable.fromIterable(items)
                        .filter(item -> item != null && !item.isNorranexIsDeleted())
                        .toList()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // Runs on the main thread. The new list replaces availableItems rather than
                    // being copied into it.
                    isLoading = false;
                    availableItems = items;
                    onDataLoaded(items);
                }, e -> {
                    isLoading = false;
                    Timber.e(e);
                    onDataLoadingError(e);
                });

        compositeSubscription.add(disposable);
    }

    private void onDataLoaded(List items) {
        if (listener != null) {
            listener.onDataLoaded(this, items);
        }
    }

    private void onDataLoadingError(Throwable e) {
        if (listener != null) {
            listener.onDataLoadingError((Exception) e);
        }
    }

    private void onDataLoadingStarted() {
        if (listener != null) {
            listener.onDataLoadingStarted(this);
        }
    }

    public void clear() {
        if (availableItems != null) {
            // After a load, this is the same list object that was passed to onDataLoaded, so the
            // listener's list is emptied too.
            availableItems.clear();
        }
        totalCount = 0;
        compositeSubscription.clear();
    }

    public void doQuery() {
        if (query != null) {
            // Does nothing when the adapter was built with a null query.
            loadData(new SelectDataQuery(query));
        }
    }

    /**
     * Counts only the loaded items that survived the filter, not totalCount.
     */
    public int getCurrentCount() {
        return availableItems.size();
    }

    public DatasourceItem getItem(int pos) {
        return (DatasourceItem) availableItems.get(pos);
    }

    public SelectDataQuery getQuery() {
        return query;
    }

    public void remove(DatasourceItem currentItem) {
        // totalCount drops by one on every call, whether or not the item was in the list.
        availableItems.remove(currentItem);
        --totalCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDataLoaded(DataSourceAdapter sender, List itemsPortion);

        void onDataLoadingError(Exception e);

        void onDataLoadingStarted(DataSourceAdapter sender);
    }
}
