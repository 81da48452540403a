package com.solrafen.norranex.config.database;

/**
 * Which record changes a data source allows.
 */
public interface DataSourceActionsProvider {

    boolean isHasAddCommand();

    boolean isHasDeleteCommand();

    boolean isHasUpdateCommand();
}
