/*
 * Text value tagged "text" that holds the string given at construction, which may be null.
 */
package com.solrafen.norranex.config.database.entity.value;

public class DsTextValue extends DsValueBase {
    private final String value;

    public DsTextValue(String value) {
        super("text");
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
