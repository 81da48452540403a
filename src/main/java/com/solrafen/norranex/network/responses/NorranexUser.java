/*
 * Maps the user record the server returns onto fields named by Gson's @SerializedName keys, read
 * back through getters only. Nothing in the class sets the fields, so a key missing from the JSON
 * leaves the Java default: 0 for id, false for activated and null for the strings and location.
 * Location is a nested object with three keys of its own.
 */
package com.solrafen.norranex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The user as the server returns it after login, signup, OAuth signup or a profile update.
 */
public class NorranexUser {

    @SerializedName("id")
    private int id;

    @SerializedName("email")
    private String email;

    @SerializedName("name")
    private String name;

    @SerializedName("userType")
    private String userType;

    /**
     * Kept apart from the numeric id: the guid is a string field of its own.
     */
    @SerializedName("userGuid")
    private String userGuid;

    @SerializedName("memberId")
    private String memberId;

    @SerializedName("company")
    private String company;

    @SerializedName("companyId")
    private String companyId;

    @SerializedName("companySize")
    private String companySize;

    @SerializedName("phone")
    private String phone;

    @SerializedName("activated")
    private boolean activated;

    @SerializedName("location")
    private Location location;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanySize() {
        return companySize;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isActivated() {
        return activated;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Latitude and longitude are String fields; this class does no numeric conversion, so callers
     * parse them if they need numbers.
     */
    public static class Location {
        @SerializedName("latitude")
        private String latitude;

        @SerializedName("longitude")
        private String longitude;

        @SerializedName("locationName")
        private String locationName;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLocationName() {
            return locationName;
        }
    }
}
