/*
 * Holds an author's id, name, email and location name, all as text. The community parsers set only
 * id and name, so for authors read there, email and location name stay null.
 */
package com.solrafen.norranex.network.transferobjects;

/**
 * The author of a review, community question or community response.
 */
public class User {
    private String id;
    private String name;
    private String email;
    private String locationName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
