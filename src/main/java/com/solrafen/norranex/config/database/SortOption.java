/*
 * Holds one sort choice: a field id, a direction string and a checked flag, defaulting to
 * ascending and unchecked. The copy constructor duplicates all three fields, and equality and hash
 * cover all three.
 */
package com.solrafen.norranex.config.database;

import java.io.Serializable;

public class SortOption implements Serializable {

    /**
     * The two direction strings; setSortType accepts any string and does not check it against
     * these.
     */
    public static final String ASC_SORT_TYPE = "ASC";
    public static final String DESC_SORT_TYPE = "DESC";

    private static final long serialVersionUID = -3221777579881878720L;

    private String fieldId;
    private String sortType = ASC_SORT_TYPE;
    private boolean checked = false;

    public SortOption() {
    }

    /**
     * Copies field by field from src, which must be non-null, or a NullPointerException follows.
     */
    public SortOption(SortOption src) {
        this.fieldId = src.getFieldId();
        this.sortType = src.getSortType();
        this.checked = src.isChecked();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SortOption that = (SortOption) o;

        if (checked != that.checked) return false;
        if (fieldId != null ? !fieldId.equals(that.fieldId) : that.fieldId != null) return false;
        if (sortType != null ? !sortType.equals(that.sortType) : that.sortType != null)
            return false;

        return true;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getSortType() {
        return sortType;
    }

    @Override
    public int hashCode() {
        // Combines all three fields with the multiplier 31, matching the fields equals compares.
        int result = fieldId != null ? fieldId.hashCode() : 0;
        result = 31 * result + (sortType != null ? sortType.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        return result;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
