/*
 * Result of an update operation; as a subclass of the add result it carries a primary key string
 * as well as the list of affected primary keys.
 */
package com.solrafen.norranex.config.database.query;

import java.util.List;

public class DataSourceUpdateResult extends DataSourceAddResult {

    private List<String> affectedPrimaryKeys;

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = affectedPrimaryKeys;
    }
}
