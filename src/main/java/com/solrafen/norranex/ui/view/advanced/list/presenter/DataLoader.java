/*
 * Declares the loading operations a list presenter relies on: filling an item through a
 * relationship, fetching the current data once, reporting whether more data remains, and replacing
 * the query.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.SelectDataQuery;

import io.reactivex.Single;

public interface DataLoader {
    Single<DatasourceItem> fillItemFromRelationship(DatasourceItem itemReference, DataSource dataSource);

    Single<java.util.List<DatasourceItem>> getSingleData();

    boolean hasMoreData();

    boolean changeQuery(SelectDataQuery newQuery);
}
