package com.solrafen.norranex.utils;

import android.os.SystemClock;

/**
 * Holds a value for a limited time: get() gives it until the given number of seconds have passed
 * since the last update, then null.
 */
public class TimeCachedValue {
    private final long lifetimeMillis;
    private Object value;
    private long updatedAt;

    public TimeCachedValue(long lifetimeSeconds) {
        this.lifetimeMillis = lifetimeSeconds * 1000L;
    }

    public synchronized Object get() {
        if (value != null && SystemClock.elapsedRealtime() - updatedAt > lifetimeMillis) {
            value = null;
        }
        return value;
    }

    public synchronized void update(Object value) {
        this.value = value;
        this.updatedAt = SystemClock.elapsedRealtime();
    }
}
