package com.solrafen.norranex.interfaces;

/**
 * A view that can reload its own data.
 */
public interface Refreshable {

    void refresh();
}
