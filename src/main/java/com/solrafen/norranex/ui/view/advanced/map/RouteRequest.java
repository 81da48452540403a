package com.solrafen.norranex.ui.view.advanced.map;

/**
 * The routes to draw: the tracking sessions whose locations were sent to a DynamoDB table.
 */
public class RouteRequest {

    private final String dynamoDbTableName;
    private final Iterable<String> sessionIds;

    public RouteRequest(String dynamoDbTableName, Iterable<String> sessionIds) {
        this.dynamoDbTableName = dynamoDbTableName;
        this.sessionIds = sessionIds;
    }

    public String getDynamoDbTableName() {
        return dynamoDbTableName;
    }

    public Iterable<String> getSessionIds() {
        return sessionIds;
    }
}
