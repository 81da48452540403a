/*
 * Image value tagged "image" that holds the path string given at construction.
 */
package com.solrafen.norranex.config.database.entity.value;

public class DsImageValue extends DsValueBase {
    private String path;

    public DsImageValue(String path) {
        super("image");
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
