/*
 * Loads list data for a data source and fills items with fields from their one-to-one child
 * records. Paging is delegated to the DataPager: getSingleData fetches the next page on the io
 * scheduler and appends it to the DataSourceDataProvider, while changeQuery and hasMoreData
 * forward straight to the pager. fillItemFromRelationship runs one synchronous select per matching
 * relationship when its Single is subscribed, and copies the single child row's values into the
 * parent item under prefixed keys.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.relationship.Relationship;
import com.solrafen.norranex.network.NewNorranexRequestor;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class DataSourceLoader implements DataLoader {

    private final NewNorranexRequestor requestor;
    private final DataPager dataPager;
    private final DataSourceDataProvider dataProvider;

    public DataSourceLoader(DataSourceDataProvider dataProvider,
                            NewNorranexRequestor requestor,
                            DataPager dataPager) {
        this.dataProvider = dataProvider;
        this.requestor = requestor;
        this.dataPager = dataPager;
    }

    /**
     * Builds a query scoped to one child data source and the given parent item, then runs it
     * synchronously on the calling thread. Any exception is logged and turned into a null result,
     * so callers must null-check rather than catch.
     */
    public static DataSourceSelectResult getOneToOneDatasourceItemSync(int childDataSourceId, DatasourceItem parentDataSourceItem) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(childDataSourceId);
        query.setParentDataSourceItem(parentDataSourceItem);
        try {
            return DataSourceManager.getInstance().selectSync(query);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    public boolean changeQuery(SelectDataQuery value) {
        return dataPager.changeQuery(value);
    }

    @Override
    public Single fillItemFromRelationship(DatasourceItem item, DataSource ds) {
        // Keeps only non-null ONE_TO_ONE relationships whose parent is this data source.
        // FluentIterable filters lazily, so the predicate runs during the loop inside the Single,
        // not here.
        Iterable<Relationship> oneToOneRelationships = FluentIterable
                .from(ds.getRelationships())
                .filter(new Predicate<Relationship>() {
                    @Override
                    public boolean apply(Relationship relationship) {
                        return relationship != null &&
                                Relationship.Type.ONE_TO_ONE.equals(relationship.getType()) &&
                                relationship.getParentDataSourceId() == ds.getId();
                    }
                });
        // The selects run on whichever thread subscribes, since no scheduler is set here. The
        // incoming item is modified in place and the same instance is emitted. A child result with
        // zero or several rows is skipped silently.
        return Single.create(emitter -> {
            for (Relationship relationship : oneToOneRelationships) {
                DataSourceSelectResult result = getOneToOneDatasourceItemSync(relationship.getChildDataSourceId(), item);
                if (result != null && result.getItems().size() ==  1) {
                    DatasourceItem res = result.getItems().get(0);
                    for (String key : res.getValues().keySet()) {
                        // todo for now set key in source as key, test it with 2 lvl relationships
                        item.getValues().put(String.format("%s.%s", res.getDataSourceId(), key), res.getValues().get(key));
                    }
                }
            }
            emitter.onSuccess(item);
        });
    }

    protected DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public Single getSingleData() {
        // No observeOn follows, so addItems runs on the io thread before any downstream subscriber
        // sees the page.
        return dataPager.nextPage()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(dataProvider::addItems);
    }

    @Override
    public boolean hasMoreData() {
        return dataPager.hasNextPage();
    }
}
