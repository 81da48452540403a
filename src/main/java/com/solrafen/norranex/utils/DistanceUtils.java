/*
 * Converts between kilometers, meters, miles and yards, and measures straight-line distance
 * between coordinates with Location.distanceBetween, returning kilometers. The current-location
 * variant returns 0 when no location is given.
 */
package com.solrafen.norranex.utils;

import android.location.Location;

import timber.log.Timber;

public abstract class DistanceUtils {

    public static double km2m(double km) {
        return km * 1000;
    }

    public static double km2mi(double kilometers) {
        // Miles per kilometer; mi2km divides by the same factor, so the two conversions are
        // inverses.
        return kilometers * 0.621371192;
    }

    public static double m2km(double meters) {
        return meters / 1000;
    }

    /**
     * Return mile to kilometers.
     * @param miles value in miles
     * @return converted to kilometers
     */
    public static double mi2km(double miles) {
        return miles / 0.621371192;
    }

    public static double mi2yd(double miles) {
        return miles * 1760;
    }

    public static double calcDistance(double srcLat, double srcLng, double destLat, double destLng) {
        float[] r = new float[1];
        // distanceBetween writes the distance in meters into r[0]; a one-element array receives no
        // bearings. The meters are then turned into kilometers, e.g. 1500 m gives 1.5.
        Location.distanceBetween(srcLat, srcLng, destLat, destLng, r);
        float distanceInMeters = r[0];
        return DistanceUtils.m2km(distanceInMeters);
    }

    public static double calcDistanceFromCurrentLocation(double destLat, double destLng, Location location) {
        double distance = 0;
        // A null location is only logged and yields 0, the same value as a true zero distance.
        if (location == null) {
            Timber.w("Current location is null");
        } else {
            double srcLat = location.getLatitude();
            double srcLng = location.getLongitude();
            distance = DistanceUtils.calcDistance(srcLat, srcLng, destLat, destLng);
        }
        return distance;
    }
}
