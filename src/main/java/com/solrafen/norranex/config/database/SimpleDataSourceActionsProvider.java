/*
 * Reports add, delete and update commands as available by returning true from each check
 * unconditionally.
 */
package com.solrafen.norranex.config.database;

public class SimpleDataSourceActionsProvider implements DataSourceActionsProvider {
    @Override
    public boolean isHasAddCommand() {
        return true;
    }

    @Override
    public boolean isHasDeleteCommand() {
        return true;
    }

    @Override
    public boolean isHasUpdateCommand() {
        return true;
    }
}
