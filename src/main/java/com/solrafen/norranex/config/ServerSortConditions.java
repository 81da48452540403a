/*
 * Holds a list of server sort options, empty and mutable at first, and an
 * alwaysApplyServerSortOptions flag that starts false.
 */
package com.solrafen.norranex.config;

import com.solrafen.norranex.config.database.SortOption;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ServerSortConditions {

    public List<SortOption> serverSortOptions = new ArrayList<>();
    public boolean alwaysApplyServerSortOptions = false;

}
