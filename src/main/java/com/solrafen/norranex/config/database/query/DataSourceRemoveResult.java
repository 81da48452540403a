/*
 * Result of a remove operation, listing the primary keys the removal affected; the list is null
 * until it is set.
 */
package com.solrafen.norranex.config.database.query;

import java.util.List;

public class DataSourceRemoveResult extends DataSourceOperationResult {

    private List<String> affectedPrimaryKeys;

    public List<String> getAffectedPrimaryKeys() {
        return affectedPrimaryKeys;
    }

    public void setAffectedPrimaryKeys(List<String> affectedPrimaryKeys) {
        this.affectedPrimaryKeys = affectedPrimaryKeys;
    }
}
