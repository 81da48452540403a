package com.solrafen.norranex.config.datasource;

public enum DataSourceEnums$FillFormFrom {

    CURRENT_ITEM("Current item"), SEARCH("search");

    private final String value;

    DataSourceEnums$FillFormFrom(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive against the value string. Null or unknown input gives
     * CURRENT_ITEM.
     */
    public static DataSourceEnums$FillFormFrom fromValue(String typeValue) {
        for (DataSourceEnums$FillFormFrom fillFormFrom : DataSourceEnums$FillFormFrom.values()) {
            if (fillFormFrom.getValue().equals(typeValue)) {
                return fillFormFrom;
            }
        }
        return CURRENT_ITEM;
    }

    public String getValue() {
        return value;
    }
}
