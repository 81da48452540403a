/*
 * Timber tree that forwards INFO and higher log calls to Crashlytics as breadcrumb lines, and
 * records the thrown exception only for ERROR calls.
 */
package com.solrafen.norranex.logger;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class CrashlyticsReportingTree extends Timber.DebugTree {

    @NotNull
    protected String getPriorityString(final int priority) {
        switch (priority) {
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "";
        }
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable throwable) {
        if ((priority != Log.VERBOSE) && (priority != Log.DEBUG)) {
            // For example, WARN with tag "Net" and message "timeout" gives "W/Net: timeout".
            FirebaseCrashlytics.getInstance().log(getPriorityString(priority) + "/" + tag + ": " + message);

            if (throwable != null && priority == Log.ERROR) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
    }
}
