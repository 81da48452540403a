package com.solrafen.norranex.interfaces;

/**
 * An item that knows its distance from the current location, so lists can sort by it.
 */
public interface HasDistance {

    double getDistance();
}
