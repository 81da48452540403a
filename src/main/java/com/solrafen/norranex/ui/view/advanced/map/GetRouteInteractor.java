/*
 * Turns a RouteRequest into one RouteResponse per session id. On the work scheduler each id
 * becomes a blocking query, filtered on sessionId, of the data source whose geotracking DynamoDB
 * settings name the request's table. The rows are sorted by time into an array of LatLng points.
 * Responses reach the subscriber on the result scheduler in the order of the ids. Each
 * subscription goes into one shared CompositeDisposable, so unsubscribe() stops all running
 * requests.
 */
package com.solrafen.norranex.ui.view.advanced.map;

import com.google.android.gms.maps.model.LatLng;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Loads the routes of tracking sessions from the geotracking data source of their DynamoDB table
 * (the locations TrackingSynchronizer sent: sessionId, time, latitude, longitude), one response
 * per session, on the work scheduler; the subscriber hears them on the result scheduler.
 */
public class GetRouteInteractor {

    /**
     * loadRoute blocks, so the queries run on this scheduler rather than on the result scheduler.
     */
    private final Scheduler workScheduler;
    private final Scheduler resultScheduler;
    /**
     * Holds every subscription made by execute until unsubscribe() clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public GetRouteInteractor(Scheduler workScheduler, Scheduler resultScheduler) {
        this.workScheduler = workScheduler;
        this.resultScheduler = resultScheduler;
    }

    public void execute(final RouteRequest request, DisposableSubscriber<RouteResponse> subscriber) {
        // Ids are loaded one after another, in order. An IOException from loadRoute ends the whole
        // flow with onError, so the ids after it get no response.
        disposables.add(Flowable.fromIterable(request.getSessionIds())
                .map(sessionId -> loadRoute(request.getDynamoDbTableName(), sessionId))
                .subscribeOn(workScheduler)
                .observeOn(resultScheduler)
                .subscribeWith(subscriber));
    }

    /**
     * Ends the requests running.
     */
    public void unsubscribe() {
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // open, so later execute calls still work.
        disposables.clear();
    }

    private static RouteResponse loadRoute(String tableName, String sessionId) throws IOException {
        // The data source is looked up again for each session.
        Integer dataSourceId = findDataSourceId(tableName);
        if (dataSourceId == null) {
            throw new IOException("No geotracking data source for table " + tableName);
        }
        DataField sessionField = new DataField();
        // Only the id is set on the field. The where item compares that field with the session id.
        sessionField.setId("sessionId");
        List<WhereItem> where = new ArrayList<>();
        where.add(new WhereItem(sessionField, AdvancedSearchCondition.EQUALS, sessionId, "AND"));
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setWhereItems(where);
        // Asks for all of the session's rows in a single page.
        query.setPageSize(Integer.MAX_VALUE);
        // Blocks until the data source answers, which is why the whole method runs on the work
        // scheduler.
        DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
        if (!result.isSuccess()) {
            throw new IOException("Route of session " + sessionId + " not loaded");
        }
        // Sorts a new list, so the list held by the result stays in query order.
        List<DatasourceItem> items = new ArrayList<>(result.getItems());
        Collections.sort(items, new Comparator<DatasourceItem>() {
            @Override
            public int compare(DatasourceItem a, DatasourceItem b) {
                // Rows without a time sort as 0, so they come first. Collections.sort is stable,
                // so equal times keep the query's order.
                return Long.compare(timeOf(a), timeOf(b));
            }
        });
        List<LatLng> route = new ArrayList<>();
        for (DatasourceItem item : items) {
            Number latitude = number(item.getRawValues(), "latitude");
            Number longitude = number(item.getRawValues(), "longitude");
            // Rows missing a coordinate, or holding one that is not a number, are skipped. The
            // route may therefore have fewer points than rows, or none at all.
            if (latitude != null && longitude != null) {
                route.add(new LatLng(latitude.doubleValue(), longitude.doubleValue()));
            }
        }
        return new RouteResponse(sessionId, route.toArray(new LatLng[0]));
    }

    /**
     * A value of the row as a number, or null when it is missing or not a number.
     */
    private static Number number(Map values, String key) {
        // Any value type works if its toString parses as a double; for example, the text "59.91"
        // and the number 59.91 both give 59.91.
        Object value = values.get(key);
        try {
            return value == null ? null : Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The time of a location (ms, UTC); 0 when it has none.
     */
    private static long timeOf(DatasourceItem item) {
        Number time = number(item.getRawValues(), "time");
        // The parsed double is cut to a long, so a time with a fraction loses it.
        return time == null ? 0L : time.longValue();
    }

    private static Integer findDataSourceId(String tableName) {
        Config config = GlobalApplication.getInstance().getAppConfig();
        // With no config or no table name nothing matches, and loadRoute fails with an
        // IOException.
        if (config == null || tableName == null) {
            return null;
        }
        for (Map.Entry<Integer, DataSource> entry : config.getDataSources().entrySet()) {
            DataSourceGeotrackingDynamoDbSettings settings = entry.getValue().getGeotrackingDynamoDbSettings();
            // If two data sources name the same table, the first one in the map's iteration order
            // is used.
            if (entry.getValue().getType() == DataSource.Type.GEOTRACKING_DYNAMO_DB
                    && settings != null && tableName.equals(settings.getTableName())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
