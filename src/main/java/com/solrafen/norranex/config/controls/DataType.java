package com.solrafen.norranex.config.controls;

/**
 * Type of the value a text input, date input or calculated field holds.
 */
public enum DataType {
    TEXT("text"),
    NUMBER("number"),
    CURRENCY("currency"),
    DATE("date"),
    TIME("time"),
    DATETIME("datetime"),
    FULL_TIME("fulltime"),
    PHONE("phone"),
    EMAIL("email"),
    ZIP("zip"),
    WEB_SITE("website"),
    SSN("ssn"),
    BOOLEAN("boolean"),
    PASSWORD("password"),
    DATASOURCE("datasource"),
    CUSTOM("custom");

    private final String configName;

    DataType(String configName) {
        this.configName = configName;
    }

    /**
     * Maps a data type name of the config (or the field type of a data source, where numbers are
     * "numeric") to its constant, ignoring case. Null or an unknown name gives TEXT.
     */
    public static DataType resolveType(String name) {
        if (name == null) {
            return TEXT;
        }
        if ("numeric".equalsIgnoreCase(name)) {
            return NUMBER;
        }
        for (DataType type : values()) {
            if (type.configName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return TEXT;
    }
}
