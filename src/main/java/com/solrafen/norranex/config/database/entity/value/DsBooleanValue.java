/*
 * Boolean value tagged "boolean". Its primitive field cannot hold null, so it is always true or
 * false.
 */
package com.solrafen.norranex.config.database.entity.value;

public class DsBooleanValue extends DsValueBase {
    private final boolean value;

    public DsBooleanValue(boolean value) {
        super("boolean");
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
