package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FieldId;

/**
 * A control bound to a field of a data source.
 */
public interface HasFieldId {
    FieldId getFieldId();
}
