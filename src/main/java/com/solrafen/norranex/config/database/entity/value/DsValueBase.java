/*
 * Stores a type tag fixed by each subclass constructor and a raw string. The raw string stays null
 * until setStringValue runs, as createSValueForField calls it for every value it builds.
 */
package com.solrafen.norranex.config.database.entity.value;

public abstract class DsValueBase implements DsValue {

    private final String type;
    /**
     * Null until set, so a value built directly through a constructor has no raw string.
     */
    private String stringValue = null;

    public DsValueBase(String type) {
        this.type = type;
    }

    @Override
    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setStringValue(String value) {
        stringValue = value;
    }
}
