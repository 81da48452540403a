package com.solrafen.norranex.config.datasource;

/**
 * When a data source search filter may run, judged by its where items: always
 * (ALL_NOT_REQUIRED), when every item has a value (ALL_REQUIRED), when at least one has
 * (AT_LEAST_ONE_REQUIRED), or when every item marked required has (CUSTOM).
 */
public enum SearchFilterMode {

    ALL_NOT_REQUIRED, ALL_REQUIRED, AT_LEAST_ONE_REQUIRED, CUSTOM
}
