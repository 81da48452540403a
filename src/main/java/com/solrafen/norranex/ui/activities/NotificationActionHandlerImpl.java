/*
 * Notification open-app handler whose single method ignores its arguments and does nothing.
 */
package com.solrafen.norranex.ui.activities;

import android.app.Activity;

public final class NotificationActionHandlerImpl {

    public void handle(Activity activity, long applicationId, String version_type) {
        // do nothing
    }

}
