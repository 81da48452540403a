package com.solrafen.norranex.ui.view.advanced.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * The route of one tracking session: its locations in time order.
 */
public class RouteResponse {

    private final String sessionId;
    private final LatLng[] route;

    public RouteResponse(String sessionId, LatLng[] route) {
        this.sessionId = sessionId;
        this.route = route;
    }

    public String getSessionId() {
        return sessionId;
    }

    public LatLng[] getRoute() {
        return route;
    }
}
