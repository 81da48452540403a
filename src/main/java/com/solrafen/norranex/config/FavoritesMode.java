/*
 * Two favorites modes with display names; fromString matches a name ignoring case and returns COPY
 * for any unmatched or null input.
 */
package com.solrafen.norranex.config;

public enum FavoritesMode {
    REFERENCE("Reference"), COPY("Copy");

    private String name;

    FavoritesMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static FavoritesMode fromString(String name) {
        FavoritesMode[] values = FavoritesMode.values();
        for (FavoritesMode value : values) {
            if (value.getName().equalsIgnoreCase(name)) {
                return value;
            }
        }

        return FavoritesMode.COPY;
    }
}
