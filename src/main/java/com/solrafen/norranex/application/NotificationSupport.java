package com.solrafen.norranex.application;

/**
 * What the push token re-registration needs to know: the app, user and app state the current
 * delivery token was registered for.
 */
public interface NotificationSupport {
    String getAppToTriggerDeliveryToken();

    String getUserToTriggerDeliveryToken();

    String getAppStateToTriggerDeliveryToken();
}
