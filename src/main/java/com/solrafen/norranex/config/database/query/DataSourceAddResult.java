/*
 * Result of an add operation, carrying the primary key string reported for the added record
 * alongside the base flags.
 */
package com.solrafen.norranex.config.database.query;

public class DataSourceAddResult extends DataSourceOperationResult {

    private String norranexPrimaryKey;

    public String getNorranexPrimaryKey() {
        return norranexPrimaryKey;
    }

    public void setNorranexPrimaryKey(String norranexPrimaryKey) {
        this.norranexPrimaryKey = norranexPrimaryKey;
    }
}
