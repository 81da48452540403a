/*
 * Holds a serializable latitude/longitude pair compared by exact value: equals and hashCode both
 * work on the two doubles' bit patterns. Because the fields are public, changing them while the
 * point is a hash key moves it to another bucket.
 */
package com.solrafen.norranex.config.values;

import java.io.Serializable;

/**
 * A point in degrees. The fields are public and mutable: SLocationValue moves a point by writing
 * them.
 */
public class LatLng implements Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatLng latLng = (LatLng) o;
        // Double.compare treats NaN as equal to NaN but 0.0 and -0.0 as different, which keeps
        // equals in line with the bit-based hashCode.
        return Double.compare(latLng.latitude, latitude) == 0
                && Double.compare(latLng.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude);
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

}
