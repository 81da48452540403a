/*
 * Map control carrying an optional fixed location plus the ids of the fields that supply the
 * location and the pin; the field ids default to empty strings and the location to null.
 */
package com.solrafen.norranex.config.controls;

public class MapButton extends MapNearbyControl {

    private Location location;

    private String pinFieldId = "";
    private String locationFieldId = "";

    public MapButton(String controlId) {
        super(controlId);
    }

    public Location getLocation() {
        return location;
    }

    public String getLocationFieldId() {
        return locationFieldId;
    }

    public String getPinFieldId() {
        return pinFieldId;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLocationFieldId(String locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public void setPinFieldId(String pinFieldId) {
        this.pinFieldId = pinFieldId;
    }


    /**
     * Public-field holder for an address and coordinates; latitude and longitude default to 0.0
     * and the address to null until assigned.
     */
    public static class Location {

        public String address;
        public double latitude;
        public double longitude;
    }

}
