/*
 * Marker interface with no methods to implement.
 */
package com.solrafen.norranex.interfaces;

public interface LogoutListener {
}
