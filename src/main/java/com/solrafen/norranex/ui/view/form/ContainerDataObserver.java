/*
 * Receives enable, value and visibility changes for child controls, identified by control id.
 */
package com.solrafen.norranex.ui.view.form;

import com.solrafen.norranex.config.values.SValue;

public interface ContainerDataObserver {

    void notifyEnableChanged(String controlId, boolean enable);

    void notifyValueChanged(SValue value);

    void notifyVisibleChanged(String controlId, boolean newVisible);

}
