package com.solrafen.norranex.ui.view.advanced.list.presenter;

import io.reactivex.Single;

/**
 * Loads the rows of a query one page at a time.
 */
public interface DataPager {
    /**
     * Starts paging over a new query. False when the query is refused (it is already loading).
     */
    boolean changeQuery(Object query);

    boolean hasNextPage();

    /**
     * Emits the items of the next page.
     */
    Single<java.util.List<com.solrafen.norranex.config.database.DatasourceItem>> nextPage();
}
