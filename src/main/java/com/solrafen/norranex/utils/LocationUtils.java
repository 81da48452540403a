package com.solrafen.norranex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.values.LatLng;
import com.solrafen.norranex.config.values.SLocationValue;
import com.solrafen.norranex.config.values.mapper.LocationValueMapper;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Locations: "lat,lng" text, addresses (the platform geocoder) and map images (Google Static
 * Maps, with the app's Google Maps key from the manifest).
 */
public final class LocationUtils {
    private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap";
    private static final String MAPS_KEY = "com.google.android.geo.API_KEY";
    /** The largest image Static Maps gives without a premium plan. */
    private static final int MAX_MAP_SIZE = 640;
    private static final int DEFAULT_MAP_WIDTH = 600;
    private static final int DEFAULT_MAP_HEIGHT = 300;

    private LocationUtils() {
    }

    private static Context context() {
        return GlobalApplication.getInstance().getAppContext();
    }

    /**
     * The place to use when the device location is unknown: 0,0, which counts as no location.
     */
    public static Location getDefaultLocation() {
        Location location = new Location("default");
        location.setLatitude(0);
        location.setLongitude(0);
        return location;
    }

    /**
     * A location value read from "lat,lng" text; null when the text holds no location.
     */
    public static SLocationValue parseLocation(String text, String controlId) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        SLocationValue value = SLocationValue.createEmpty();
        value.setControlId(controlId);
        LocationValueMapper.fromString(value, text.trim());
        if (value.getLatitude() == 0 && value.getLongitude() == 0) {
            return null;
        }
        value.setEmpty(false);
        return value;
    }

    /**
     * The address at a place, from the platform geocoder; null when there is none or the
     * geocoder cannot be reached.
     */
    public static Address getAddressByLocation(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context(), Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            Timber.e(e, "No address for %s,%s", latitude, longitude);
            return null;
        }
    }

    public static Address getAddressByLocation(Location location) {
        if (Utils.isLocationEmpty(location)) {
            return null;
        }
        return getAddressByLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * The lines of an address joined by ", "; "" for no address.
     */
    public static String addressToString(Address address) {
        if (address == null) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (StringUtils.isNotBlank(address.getAddressLine(i))) {
                lines.add(address.getAddressLine(i));
            }
        }
        return StringUtils.join(lines, ", ");
    }

    public static String getAddressStringByLocation(double latitude, double longitude) {
        return addressToString(getAddressByLocation(latitude, longitude));
    }

    public static String getAddressStringByLocation(LatLng latLng) {
        return getAddressStringByLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * "lat,lng" of the first place the geocoder finds for an address; "" when it finds none.
     */
    public static String getLocationStringByAddress(String address) {
        if (StringUtils.isBlank(address) || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context(), Locale.getDefault()).getFromLocationName(address, 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            DecimalFormat format = com.solrafen.norranex.utils.StringUtils.createFormatWithDecimalSeparator("###.######");
            return format.format(found.get(0).getLatitude()) + "," + format.format(found.get(0).getLongitude());
        } catch (IOException | IllegalArgumentException e) {
            Timber.e(e, "No location for %s", address);
            return "";
        }
    }

    /**
     * A map image centred on the place with a marker, as wide as the screen (at most 640 px) and
     * half as high.
     */
    public static String getMapImageUrl(double latitude, double longitude) {
        int width = Math.min(context().getResources().getDisplayMetrics().widthPixels, MAX_MAP_SIZE);
        return mapImageUrl(latitude, longitude, width, width / 2);
    }

    public static String getMapImageUrl(LatLng latLng) {
        return getMapImageUrl(latLng.latitude, latLng.longitude);
    }

    /**
     * The same map image at a fixed 600 x 300.
     */
    public static String getMapImageUrlDefaultSize(double latitude, double longitude) {
        return mapImageUrl(latitude, longitude, DEFAULT_MAP_WIDTH, DEFAULT_MAP_HEIGHT);
    }

    private static String mapImageUrl(double latitude, double longitude, int width, int height) {
        DecimalFormat format = com.solrafen.norranex.utils.StringUtils.createFormatWithDecimalSeparator("###.######");
        String center = format.format(latitude) + "," + format.format(longitude);
        StringBuilder url = new StringBuilder(STATIC_MAP_URL)
                .append("?center=").append(center)
                .append("&zoom=15")
                .append("&size=").append(width).append('x').append(height)
                .append("&markers=").append(center);
        String key = mapsKey();
        if (key != null) {
            url.append("&key=").append(key);
        }
        return url.toString();
    }

    private static String mapsKey() {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(MAPS_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
