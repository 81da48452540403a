package com.solrafen.norranex.navigation.transaction;

/**
 * A move between two stack items that FormManager hands to its Dispatcher (Forward or Back).
 */
public interface Transition {
}
