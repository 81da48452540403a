/*
 * Abstract base that holds the file path shared by the file value classes.
 */
package com.solrafen.norranex.config.values;

import java.util.Objects;

public abstract class SFileValueBase extends SValue {
    private String path;

    public SFileValueBase() {
    }

    public SFileValueBase(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        this.path = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an SImageValue never equals an SFileValue with
        // the same path. Fields that subclasses add, such as textValue or previewPath, are not
        // compared.
        if (o == null || getClass() != o.getClass()) return false;
        SFileValueBase that = (SFileValueBase) o;
        return Objects.equals(path, that.path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
