/*
 * Allows a fetch per key at most once per timeout window, recording the uptime of each allowed
 * fetch in a map guarded by the instance lock.
 */
package com.solrafen.norranex.datalayer.repository

import android.os.SystemClock
import android.util.ArrayMap
import java.util.concurrent.TimeUnit

class RateLimiter<KEY>(timeout: Int, timeUnit: TimeUnit) {
    private val timestamps = ArrayMap<KEY, Long>()
    private val timeout = timeUnit.toMillis(timeout.toLong())

    private fun now(): Long {
        return SystemClock.uptimeMillis()
    }

    @Synchronized
    fun shouldFetch(key: KEY): Boolean {
        val lastFetched = timestamps[key]
        val now = now()
        if (lastFetched == null) {
            timestamps[key] = now
            return true
        }
        // Strict comparison: with a 5-second timeout, a call 5000 ms after the last fetch still
        // returns false, while 5001 ms returns true.
        return if (now - lastFetched > timeout) {
            timestamps[key] = now
            true
        } else {
            false
        }
    }

    @Synchronized
    fun remove(key: KEY) {
        timestamps.remove(key)
    }

    @Synchronized
    fun clear() {
        timestamps.clear()
    }
}
