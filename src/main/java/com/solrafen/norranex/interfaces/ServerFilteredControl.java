package com.solrafen.norranex.interfaces;

import java.util.Map;

/**
 * Interface for control that uses server filtering
 */
public interface ServerFilteredControl {
    /**
     * Raw Map of search options; key and value types are not constrained.
     */
    Map getServerSearchOption();
}
