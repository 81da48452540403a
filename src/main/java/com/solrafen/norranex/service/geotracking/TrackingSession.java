/*
 * A serializable value that carries one tracking session inside an intent extra. The
 * TrackingService reads this value to set its timers and to tag every stored fix. putExtra and
 * getExtra share one key and round-trip the same object. All fields are final and set only by the
 * constructor.
 */
package com.solrafen.norranex.service.geotracking;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One geotracking run started by a tracking button: the session row it opened in its data source,
 * how often locations are collected and sent (ms), the DynamoDB table they go to, and the values
 * mapped onto every location.
 */
public class TrackingSession implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The shared key that putExtra writes and getExtra reads.
     */
    private static final String EXTRA_SESSION = "TRACKING_SESSION";

    private final String sessionId;
    private final String buttonId;
    /**
     * In ms. TrackingService ignores values of 0 or below when choosing the shortest period.
     */
    private final long collectionTime;
    /**
     * In ms. The same rule applies: non-positive values take no part in the sync timer.
     */
    private final long syncTime;
    private final String dynamoTableName;
    private final String datasourceId;
    private final String customerId;
    /**
     * Passed with the session id to the query that closes the session row.
     */
    private final String startTime;
    private final boolean showNotification;
    /**
     * Serialized with the session, so its keys and values must be serializable to travel in an
     * intent.
     */
    private final HashMap mappedValues;

    public TrackingSession(String sessionId, String buttonId, long collectionTime, long syncTime, String dynamoTableName,
                           String datasourceId, String customerId, String startTime, boolean showNotification,
                           HashMap mappedValues) {
        this.sessionId = sessionId;
        this.buttonId = buttonId;
        this.collectionTime = collectionTime;
        this.syncTime = syncTime;
        this.dynamoTableName = dynamoTableName;
        this.datasourceId = datasourceId;
        this.customerId = customerId;
        this.startTime = startTime;
        this.showNotification = showNotification;
        // A null map becomes an empty one, so getMappedValues never returns null.
        this.mappedValues = mappedValues == null ? new HashMap() : mappedValues;
    }

    public static void putExtra(Intent intent, TrackingSession session) {
        intent.putExtra(EXTRA_SESSION, session);
    }

    /**
     * The session an intent carries, or null.
     */
    public static TrackingSession getExtra(Intent intent) {
        // Casts whatever is stored under the key. A different type stored there throws
        // ClassCastException.
        return intent == null ? null : (TrackingSession) intent.getSerializableExtra(EXTRA_SESSION);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getDynamoTableName() {
        return dynamoTableName;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    /**
     * Returns the held map itself. TrackingService copies it before attaching it to a record.
     */
    public HashMap getMappedValues() {
        return mappedValues;
    }
}
