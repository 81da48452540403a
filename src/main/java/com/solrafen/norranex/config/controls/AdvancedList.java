package com.solrafen.norranex.config.controls;

/**
 * Marks an advanced control shown as a list of data source records.
 */
public interface AdvancedList {
}
