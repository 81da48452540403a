package com.solrafen.norranex.ui.view.form;

/**
 * A view that holds other field views, so radio inputs of one group are kept exclusive inside it.
 */
public interface ContainerView {

    /**
     * Sets the radio input inputControlId of group groupId to checked (and the others of the
     * group to unchecked when it is checked) among the views it holds.
     */
    void updateRadioInputValue(String groupId, String inputControlId, boolean checked);
}
