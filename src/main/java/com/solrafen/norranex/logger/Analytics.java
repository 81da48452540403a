package com.solrafen.norranex.logger;

import timber.log.Timber;

/**
 * Logs analytics events. They go to the planted log trees: in a release build the Crashlytics
 * tree keeps them as log lines with the next crash report.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(KitEvent event) {
        Timber.tag("Analytics").i("Event: %s", event);
    }
}
