package com.solrafen.norranex.application;

/**
 * Declares no methods, so it serves only as a type.
 */
public interface NotificationSupport {
}
