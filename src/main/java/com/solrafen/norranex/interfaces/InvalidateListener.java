package com.solrafen.norranex.interfaces;

/**
 * Told that shown data is stale; the reason is whatever the notifier passes (may be null).
 */
public interface InvalidateListener {

    void invalidated(Object reason);
}
