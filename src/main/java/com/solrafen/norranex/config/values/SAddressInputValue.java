/*
 * Holds one address for a control on top of SValue. clone makes a fresh instance, copies through
 * copyTo, then assigns the new control id. isEmpty and clear both look only at the address
 * reference, so an Address whose parts are all null still counts as set.
 */
package com.solrafen.norranex.config.values;

import java.io.Serializable;

/**
 * An address entered in an address input or picked from an address list. The value is empty
 * while no address is set.
 */
public class SAddressInputValue extends SValue {

    private static final long serialVersionUID = 1L;

    /**
     * Null means no address; this is the only state the class adds.
     */
    private Address address;

    public SAddressInputValue() {
    }

    public SAddressInputValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        address = null;
    }

    @Override
    public SAddressInputValue clone(String controlId) {
        SAddressInputValue value = new SAddressInputValue();
        copyTo(value);
        // Set after copyTo, so the clone ends with the given id whatever copyTo put there.
        value.setControlId(controlId);
        return value;
    }

    /**
     * The copy shares the Address object.
     */
    protected void copyTo(SAddressInputValue value) {
        super.copyTo(value);
        // Because the object is shared, editing parts through the copy's address also changes the
        // original's.
        value.address = address;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public boolean isEmpty() {
        return address == null;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * The parts of an address. The setters return the address, so the parts can be chained.
     */
    public static class Address implements Serializable {

        /**
         * Changing this number stops earlier serialized addresses from being read back.
         */
        private static final long serialVersionUID = 1L;

        private String line1;
        private String line2;
        private String city;
        private String state;
        private String country;
        private String zip;

        public String getLine1() {
            return line1;
        }

        public String getLine2() {
            return line2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getZip() {
            return zip;
        }

        /**
         * A chain such as new Address().setline1(a).setCity(b).setZip(c) fills three parts and
         * yields that same Address.
         */
        public Address setline1(String line1) {
            this.line1 = line1;
            return this;
        }

        public Address setline2(String line2) {
            this.line2 = line2;
            return this;
        }

        public Address setCity(String city) {
            this.city = city;
            return this;
        }

        public Address setState(String state) {
            this.state = state;
            return this;
        }

        public Address setCountry(String country) {
            this.country = country;
            return this;
        }

        public Address setZip(String zip) {
            this.zip = zip;
            return this;
        }
    }
}
