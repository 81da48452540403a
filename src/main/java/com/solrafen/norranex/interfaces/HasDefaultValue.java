package com.solrafen.norranex.interfaces;

/**
 * A control whose configuration carries a default value, as text (for photo and drawing controls,
 * the path of the default image).
 */
public interface HasDefaultValue {

    String getDefaultValue();
}
