package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.Map;

/**
 * A value whose content comes from a data source search. The filters are kept per key, the
 * key "null" holding the control's own filter.
 */
public interface SCanBeSearched {

    void clearDsSearchFilters();

    Map<String, DsSearchFilter> getDsSearchFilters();

    void setDsSearchFilters(Map<String, DsSearchFilter> searchFilters);
}
