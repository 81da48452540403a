/*
 * Carries one business address and turns it into an org.json object for the server or storage.
 * getJson writes all ten fields under their own names: the eight text fields as strings and
 * latitude and longitude as numbers. Text fields default to "" and coordinates to 0.0, so an
 * address that was never filled still gives an object with every key present. The setters store
 * whatever they are given and do no checks.
 */
package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

/**
 * Serializable address record of a business. Text fields start as empty strings; distance is the
 * distance the server reports from the user.
 */
public class Address implements Serializable {
    private String id = "";
    private String businessId = "";
    private String street = "";
    private String city = "";
    private String region = "";
    private String postalCode = "";
    private String country = "";
    /**
     * This is kept as text, exactly as received, so getJson writes it as a string and not as a
     * number.
     */
    private String distance = "";
    /**
     * This is 0.0 until it is set, so the object cannot tell an unset coordinate from a real point
     * at 0,0.
     */
    private double latitude;
    private double longitude;

    /**
     * Java serialization checks this id when it reads an address back, so changing it makes
     * addresses serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each call builds a new object, so changes made to the result never reach this address.
     */
    public JSONObject getJson() {
        JSONObject ob = new JSONObject();
        // A JSONException is logged, and the object is returned with the keys put before it.
        try {
            // A field set to null loses its key, because org.json's put with a null value removes
            // the key instead of storing it.
            ob.put("id", getId());
            ob.put("businessId", getBusinessId());
            ob.put("street", getStreet());
            ob.put("city", getCity());
            ob.put("region", getRegion());
            ob.put("postalCode", getPostalCode());
            ob.put("country", getCountry());
            ob.put("distance", getDistance());
            // org.json rejects NaN and infinite doubles with a JSONException. For example, a
            // latitude of NaN leaves the object with the eight text keys and without latitude or
            // longitude.
            ob.put("latitude", getLatitude());
            ob.put("longitude", getLongitude());
        } catch (JSONException e) {
            Timber.e(e);
        }
        return ob;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
