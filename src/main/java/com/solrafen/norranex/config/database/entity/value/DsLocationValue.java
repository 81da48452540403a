package com.solrafen.norranex.config.database.entity.value;

import java.io.Serializable;

/**
 * Tagged "location" and holds the point, or null when the stored text could not be read.
 */
public class DsLocationValue extends DsValueBase {

    private final LatLng value;

    public DsLocationValue(LatLng value) {
        super("location");
        this.value = value;
    }

    public LatLng getValue() {
        return value;
    }

    /**
     * A point in degrees.
     */
    public static class LatLng implements Serializable {

        private static final long serialVersionUID = 1L;

        public final double latitude;
        public final double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
