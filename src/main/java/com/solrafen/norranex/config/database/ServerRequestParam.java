/*
 * Describes one named request parameter with a value source, a current value and a required flag.
 * isReady tells whether a required parameter has a non-empty value. Equality and hash use name,
 * value source and the required flag but not the value, so two parameters differing only in value
 * are equal.
 */
package com.solrafen.norranex.config.database;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class ServerRequestParam implements Serializable {
    private static final long serialVersionUID = 3649181256729048416L;
    private String name;
    private String valueSource;
    /**
     * Starts as an empty string, so a required parameter is not ready until value holds text.
     */
    private String value = "";
    private boolean required;

    public ServerRequestParam() {
    }

    public ServerRequestParam(String name, String valueSource, boolean required) {
        this.name = name;
        this.valueSource = valueSource;
        this.required = required;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ServerRequestParam other = (ServerRequestParam) obj;

        if (name != null ? !name.equals(other.name) : other.name != null) return false;
        if (valueSource != null ? !valueSource.equals(other.valueSource) : other.valueSource != null)
            return false;
        return isRequired() == other.isRequired();
    }

    public String getName() {
        return name;
    }

    public String getValueSource() {
        return valueSource;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual multiplier 31, keeping equal
        // objects at equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (valueSource != null ? valueSource.hashCode() : 0);
        result = 31 * result + (isRequired() ? 1 : 0);
        return result;
    }

    public boolean isReady() {
        // An optional parameter is always ready; a required one is ready unless value is null or
        // "". A value of " " counts as ready, since isEmpty does not trim.
        return !required || !StringUtils.isEmpty(value);
    }

    public boolean isRequired() {
        return required;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
