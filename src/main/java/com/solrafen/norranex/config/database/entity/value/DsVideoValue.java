/*
 * Video value tagged "video" that holds the string given at construction, which may be null.
 */
package com.solrafen.norranex.config.database.entity.value;

public class DsVideoValue extends DsValueBase {
    private final String value;

    public DsVideoValue(String value) {
        super("video");
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
