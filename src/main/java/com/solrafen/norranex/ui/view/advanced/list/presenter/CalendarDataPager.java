package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.config.database.query.SelectDataQuery;

/**
 * A calendar loads the events of its month at once: every query is given the largest page size,
 * so the first page holds all rows.
 */
public class CalendarDataPager extends DataSourceDataPager {

    public CalendarDataPager(DataSourceInteractor dataSourceInteractor) {
        super(dataSourceInteractor);
    }

    @Override
    public boolean changeQuery(SelectDataQuery newQuery) {
        newQuery.setPageSize(Integer.MAX_VALUE);
        return super.changeQuery(newQuery);
    }
}
