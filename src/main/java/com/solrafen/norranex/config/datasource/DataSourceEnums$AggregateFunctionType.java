package com.solrafen.norranex.config.datasource;

public enum DataSourceEnums$AggregateFunctionType {

    FIRST("first"),
    LAST("last"),
    COUNT("count"),
    AVG("avg"),
    MAX("max"),
    MIN("min"),
    SUM("sum"),
    CUSTOM("custom"),
    NONE("");

    private final String value;

    DataSourceEnums$AggregateFunctionType(String value) {
        this.value = value;
    }

    /**
     * The input is lower-cased first, so "SUM" and "sum" both match. Null input throws, and
     * unknown names give NONE.
     */
    public static DataSourceEnums$AggregateFunctionType fromValue(String typeValue) {
        String s = typeValue.toLowerCase();
        for (DataSourceEnums$AggregateFunctionType aggregateFunctionType : DataSourceEnums$AggregateFunctionType.values()) {
            if (aggregateFunctionType.getValue().equals(s)) {
                return aggregateFunctionType;
            }
        }
        return NONE;
    }

    public String getValue() {
        return value;
    }
}
