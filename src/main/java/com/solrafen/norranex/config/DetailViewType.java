/*
 * Two detail view kinds with display names; fromString matches a name ignoring case and returns
 * PARENT for any unmatched or null input.
 */
package com.solrafen.norranex.config;

public enum DetailViewType {
    CUSTOM("Custom"), PARENT("Parent");

    private String name;

    DetailViewType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static DetailViewType fromString(String name) {
        DetailViewType[] values = DetailViewType.values();
        for (DetailViewType value : values) {
            if (value.getName().equalsIgnoreCase(name)) {
                return value;
            }
        }

        return DetailViewType.PARENT;
    }
}
