/*
 * Builds one LocationStrategy from the application context when constructed and returns that same
 * instance from every getStrategy call.
 */
package com.solrafen.norranex.application.location;

import android.content.Context;

/**
 * Gives the loaded app's location strategy.
 */
public class LocationProvider {

    private final LocationStrategy strategy;

    public LocationProvider(Context context) {
        this.strategy = new LocationStrategy(context.getApplicationContext());
    }

    public LocationStrategy getStrategy() {
        return strategy;
    }
}
