package com.solrafen.norranex.ui.view.PDFForms;

/**
 * The kind of a field of a fillable PDF, which decides how it is filled and how its value is sent:
 * text kinds are sent as text, picture kinds (signature, image, map image) as uploaded files.
 */
public enum FieldType {
    TEXT,
    STATIC_TEXT,
    TEXT_IMAGE,
    TEXT_LOCATION,
    RADIO,
    SIGNATURE,
    IMAGE,
    MAP_IMAGE
}
