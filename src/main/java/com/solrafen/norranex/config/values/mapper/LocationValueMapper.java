/*
 * Converts a location value to and from "latitude,longitude" text with at most six decimal places,
 * and to a map LatLng. Text that cannot be read sets both coordinates to 0. A 0 coordinate prints
 * as empty text, so a cleared value round-trips to "".
 */
package com.solrafen.norranex.config.values.mapper;

import com.google.android.gms.maps.model.LatLng;
import com.solrafen.norranex.config.values.SLocationValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LocationValueMapper {

    public static void fromString(SLocationValue value, String str) {
        if (!StringUtils.isEmpty(str)) {
            // Fields after the second are ignored, so "1.5,2.5,9" reads as latitude 1.5 and
            // longitude 2.5.
            String[] latLong = str.split(",");
            if (latLong.length >= 2) {
                NumberFormat decimalFormat = getDecimalFormat();
                try {
                    // parse reads a leading number and ignores what follows it; text with no
                    // leading number throws ParseException.
                    double latitude = decimalFormat.parse(latLong[0]).doubleValue();
                    double longitude = decimalFormat.parse(latLong[1]).doubleValue();
                    value.setLatitude(latitude);
                    value.setLongitude(longitude);
                } catch (ParseException e) {
                    Timber.e(e, "Can't parse location from string");
                    clear(value);
                }
                // Returns here whether or not parsing succeeded, because the catch block has
                // already cleared the value.
                return;
            }
        }
        clear(value);
    }

    private static void clear(SLocationValue value) {
        value.setLatitude(0);
        value.setLongitude(0);
    }

    private static DecimalFormat getDecimalFormat() {
        // "###.######" keeps at most six fraction digits and drops trailing zeros, so 1.50 prints
        // as 1.5.
        return com.solrafen.norranex.utils.StringUtils.createFormatWithDecimalSeparator("###.######");
    }

    public static String toString(SLocationValue value) {
        String returnString = "";
        // If either coordinate is exactly 0 the result is "", so latitude 0 with longitude 10
        // prints nothing.
        if (value.getLongitude() != 0 && value.getLatitude() != 0) {
            NumberFormat decimalFormat = getDecimalFormat();
            returnString = decimalFormat.format(value.getLatitude()) + "," + decimalFormat.format(value.getLongitude());
        }
        return returnString;
    }

    public static LatLng toLatLng(SLocationValue value) {
        return new LatLng(value.getLatitude(), value.getLongitude());
    }
}
