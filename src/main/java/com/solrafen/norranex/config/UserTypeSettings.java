package com.solrafen.norranex.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Which user types may see a tab or control. ALL lets every user type through, signed in or
 * not ("anonymous").
 */
public class UserTypeSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final UserTypeSettings ALL = new UserTypeSettings(null);

    /**
     * Null stands for every type.
     */
    private final Set<String> allowedTypes;

    private UserTypeSettings(Set<String> allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    /**
     * Reads the names of the allowed user types from a JSON array of strings. Matching later
     * ignores case.
     */
    public static UserTypeSettings GetSettingsFromJson(JsonArray json) {
        Set<String> types = new HashSet<>();
        for (JsonElement element : json) {
            if (element != null && !element.isJsonNull()) {
                types.add(element.getAsString().toLowerCase());
            }
        }
        return new UserTypeSettings(types);
    }

    /**
     * A null type counts as "anonymous".
     */
    public boolean isTypeAllowed(String userType) {
        if (allowedTypes == null) {
            return true;
        }
        String type = userType != null ? userType : "anonymous";
        return allowedTypes.contains(type.toLowerCase());
    }
}
