/*
 * Names the backend kinds that type-based selects and removes target.
 */
package com.solrafen.norranex.config.database;

public enum DataSourceType {
    LOCAL,
    GLOBAL,
    RUNTIME,
    SHADOW;
}
