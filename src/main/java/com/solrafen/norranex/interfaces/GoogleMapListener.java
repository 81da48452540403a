package com.solrafen.norranex.interfaces;

import com.google.android.gms.maps.GoogleMap;

/**
 * A screen or view that hosts a Google map; the map is null until it is ready.
 */
public interface GoogleMapListener {

    GoogleMap getGoogleMap();

    /**
     * @param mapType one of the GoogleMap.MAP_TYPE_* constants
     */
    void setGoogleMapType(int mapType);
}
