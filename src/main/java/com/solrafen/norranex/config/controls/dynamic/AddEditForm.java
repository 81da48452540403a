package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.controls.*;

/**
 * The form that adds an entry to, or edits an entry of, a list input.
 */
public interface AddEditForm extends DynamicControl {
    AbstractListInput getListInputControl();
}
