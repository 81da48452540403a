package com.solrafen.norranex.config.database.entity.value;

/**
 * Tagged "address" and holds the address text exactly as given.
 */
public class DsAddressValue extends DsValueBase {

    private final String value;

    public DsAddressValue(String value) {
        super("address");
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
