package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;

/**
 * Keeps select results by the query that gave them, so an equal query can be answered without
 * the server.
 */
interface DataSourceCache {

    /**
     * @return the cached result for an equal query, or null
     */
    DataSourceSelectResult get(SelectDataQuery query);

    void put(SelectDataQuery query, DataSourceSelectResult result);

    /**
     * Drops every result of that data source, after its records changed.
     */
    void removeByDataSourceId(int dataSourceId);

    void clear();
}
