/*
 * Runs data source add, select, update and remove calls through the data source manager singleton.
 * Each call is wrapped in an RxJava source that reports the call's result or exception. A select
 * may span several server pages. executeQuery keeps fetching until it has collected a page size of
 * items not marked deleted, or until the server total is reached. load then merges those pages
 * into one result carrying the latest total. Each blocking call runs on whichever thread
 * subscribes to its source.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.network.exceptions.NorranexApiException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.List;

public class DataSourceInteractor {


    /**
     * Emits one select result per server page, using the query's start index as the page number.
     * The query object is mutated, so when the stream ends, its start points at the last page
     * fetched.
     */
    private Flowable executeQuery(SelectDataQuery query) {
        return Flowable.create(emitter -> {

            // Counts the non-deleted items over all pages fetched in this call, to compare against
            // the page size.
            int collectedFilteredItems = 0;
            boolean finished;
            do {
                finished = true;

                DataSourceSelectResult result;
                try {
                    result = selectItems(query);

                    // Once the subscriber cancels, nothing more is emitted after the select that
                    // was in flight.
                    if (emitter.isCancelled()) {
                        return;
                    }

                    // A failed select becomes a NorranexApiException carrying the result's error
                    // code, and the stream ends.
                    if (!result.isSuccess()) {
                        emitter.onError(new NorranexApiException("Select error.", 0, result.getErrorCode()));
                        return;
                    }

                    List<DatasourceItem> availableItems = result.getItems();

                    // An empty page leaves finished true, so the loop stops instead of requesting
                    // again.
                    if (!availableItems.isEmpty()) {

                        int localCountForNotDeleted = FluentIterable.from(availableItems)
                                .filter(item -> item != null && !item.isNorranexIsDeleted())
                                .size();
                        collectedFilteredItems += localCountForNotDeleted;

                        int pageSize = query.getPageSize();
                        int currentPage = query.getStart();
                        // Example: with page size 20, start 2, 15 non-deleted items and a total of
                        // 100, we get 15 < 20 and 40 + 15 = 55 < 100, so page 3 is fetched. If
                        // that page adds 8 more, 23 is at least 20 and the loop ends.
                        if ((collectedFilteredItems < pageSize)
                                && (currentPage * pageSize + collectedFilteredItems < result.getTotal())) {
                            // need to request more items
                            finished = false;

                            query.setStart(currentPage + 1);
                        }

                    }

                    if (emitter.isCancelled()) {
                        return;
                    }
                    // Every page is emitted, including one that led to a further fetch; completion
                    // follows only the last page.
                    emitter.onNext(result);
                    if (finished) {
                        emitter.onComplete();
                    }

                } catch (Exception e) {
                    // Exceptions from the select, such as I/O errors, are reported unless the
                    // subscriber has already cancelled.
                    if (!emitter.isCancelled()) {
                        emitter.onError(e);
                    }
                    return;
                }
            } while (!finished);


        }, BackpressureStrategy.BUFFER);
    }

    private DataSourceSelectResult selectItems(SelectDataQuery query) throws IOException {
        return DataSourceManager.getInstance().selectSync(query);
    }

    /**
     * Wraps the blocking add in a Single; any exception from the manager becomes onError.
     */
    public Single addItem(AddDataQuery query) {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(DataSourceManager.getInstance().add(query));
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Folds all emitted pages into one result: items are appended in page order, and the total is
     * taken from the last page. The Single succeeds once executeQuery completes and fails with its
     * error.
     */
    public Single<DataSourceSelectResult> load(SelectDataQuery query) {
        return executeQuery(query)
                .collect(DataSourceSelectResult::new, (collected, next) -> {
                    DataSourceSelectResult result = (DataSourceSelectResult) collected;
                    DataSourceSelectResult newResult = (DataSourceSelectResult) next;
                    if (newResult != null) {
                        result.getItems().addAll(newResult.getItems());
                        result.setTotal(newResult.getTotal());
                    }
                });
    }

    /**
     * Wraps the blocking removal by data source id and primary key in a Single, passing any
     * exception to onError.
     */
    public Single removeItem(int dataSourceId, String id) {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(DataSourceManager.getInstance()
                        .remove(dataSourceId, id));
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    public Single<com.solrafen.norranex.config.database.query.DataSourceRemoveResult> removeItem(DatasourceItem dataSourceItem) {
        // Takes the data source id and primary key from the item itself.
        return removeItem(dataSourceItem.getDataSourceId().intValue(), dataSourceItem.getPrimaryKey());
    }

    /**
     * Wraps the blocking update in a Single; any exception from the manager becomes onError.
     */
    public Single updateItem(UpdateDataQuery query) {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(DataSourceManager.getInstance().update(query));
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
