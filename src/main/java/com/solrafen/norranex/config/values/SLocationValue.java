/*
 * Holds a map point as a LatLng plus a free-text description. The point alone decides emptiness,
 * equality and hashing, while the description is only carried along in copies. Copies share the
 * LatLng object, and the coordinate setters change that object in place when it exists.
 */
package com.solrafen.norranex.config.values;

import java.util.Objects;

public class SLocationValue extends SFileValueBase {

    private static final long serialVersionUID = 7084683536524423855L;

    private String description;
    /**
     * Null means no point is set, which is exactly what isEmpty reports.
     */
    private LatLng latLng;

    public SLocationValue() {
    }

    public SLocationValue(String controlId) {
        super(controlId);
    }

    public SLocationValue(double latitude, double longitude, String description) {
        this.latLng = new LatLng(latitude, longitude);
        this.description = description;
    }

    public static SLocationValue createEmpty() {
        SLocationValue value = new SLocationValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SLocationValue clone(String controlId) {
        SLocationValue value = new SLocationValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SLocationValue value) {
        super.copyTo(value);
        value.setPath(getPath());
        // The copy gets the same LatLng instance, so a later setLatitude or setLongitude on either
        // value changes the point that both see.
        value.latLng = latLng;
        value.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SLocationValue)) return false;
        if (!super.equals(o)) return false;
        SLocationValue that = (SLocationValue) o;
        // description is not compared, so two values at the same point with different descriptions
        // are equal; hashCode leaves it out as well, which keeps the two consistent.
        return Objects.equals(latLng, that.latLng);
    }

    /**
     * @return the description that was set by the app
     */
    public String getDescription() {
        return description;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getLatitude() {
        // Returns 0 when no point is set, so a result of 0 does not show whether a point exists;
        // isEmpty does.
        return latLng != null ? latLng.latitude : 0;
    }

    public double getLongitude() {
        return latLng != null ? latLng.longitude : 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), latLng);
    }

    @Override
    public boolean isEmpty() {
        return latLng == null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setLatitude(double latitude) {
        if (latLng != null) {
            latLng.latitude = latitude;
        } else {
            // Starting with no point, setLatitude(48.2) creates LatLng(48.2, 0), and the value is
            // no longer empty even though no longitude has been set yet.
            this.latLng = new LatLng(latitude, 0);
        }
    }

    public void setLongitude(double longitude) {
        if (latLng != null) {
            latLng.longitude = longitude;
        } else {
            this.latLng = new LatLng(0, longitude);
        }
    }

}
