/*
 * Describes one declared data source field as a plain bean, and also names the ids of the system
 * fields every record carries. Equality and hashing use only id and type, so a copy that differs
 * only in its flags counts as the same set member or map key.
 */
package com.solrafen.norranex.config.database;

import java.io.Serializable;
import java.util.Objects;

/**
 * One field of a data source as the configuration declares it: id, name, type ("text",
 * "numeric", "datetime", "image", "location", ...) and its flags.
 */
public class DataField implements Serializable {

    /**
     * Fixed at 1, so serialized fields stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public static final String NORRANEX_PRIMARY_KEY = "norranex_primary_key";
    public static final String NORRANEX_USER_ID = "norranex_userid";
    public static final String NORRANEX_LAST_UPDATE = "norranex_last_update";
    public static final String NORRANEX_IS_DELETED = "norranex_is_deleted";

    /**
     * None of these have initializers, so id, name and type stay null until their setters run.
     */
    private String id;
    private String name;
    private String fieldType;
    private boolean primaryKey;
    private boolean searchable;
    private boolean sortable;
    private boolean categoryField;
    private boolean hidden;

    /**
     * @return the ids of the fields every record carries besides its own
     */
    public static String[] getSystemFields() {
        // A new array is made on each call, so a caller may change it without affecting other
        // callers.
        return new String[]{NORRANEX_PRIMARY_KEY, NORRANEX_USER_ID, NORRANEX_LAST_UPDATE, NORRANEX_IS_DELETED};
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCategoryField() {
        return categoryField;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setCategoryField(boolean categoryField) {
        this.categoryField = categoryField;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * Fields are the same when id and type are; the flags only steer the UI.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain DataField; a null id or type equals another null.
        if (o == null || getClass() != o.getClass()) return false;
        DataField dataField = (DataField) o;
        return Objects.equals(id, dataField.id) && Objects.equals(fieldType, dataField.fieldType);
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal fields always hash alike, as
        // hash maps and sets require.
        return Objects.hash(id, fieldType);
    }
}
