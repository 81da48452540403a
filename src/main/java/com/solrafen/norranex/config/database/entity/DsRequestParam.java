package com.solrafen.norranex.config.database.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * A request parameter sent with a web service data source query: its name and the value
 * resolved for it.
 */
public class DsRequestParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /**
     * For Jackson, which reads request params back as part of stored form values.
     */
    private DsRequestParam() {
    }

    public DsRequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DsRequestParam that = (DsRequestParam) o;
        return Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
