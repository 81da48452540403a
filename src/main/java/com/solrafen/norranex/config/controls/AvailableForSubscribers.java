package com.solrafen.norranex.config.controls;

/**
 * A control that may be limited to users with a subscription.
 */
public interface AvailableForSubscribers {
    boolean isAvailableForSubscribersOnly();
}
