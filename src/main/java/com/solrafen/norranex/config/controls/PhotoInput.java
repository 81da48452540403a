package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.interfaces.HasDefaultValue;

/**
 * Input of one photo; defaultValue is the path or address of the picture it starts with.
 */
public class PhotoInput extends BasePhotoInput implements HasDefaultValue {
    private String defaultValue = "";

    public PhotoInput() {
    }

    public PhotoInput(Control control) {
        super(control);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
