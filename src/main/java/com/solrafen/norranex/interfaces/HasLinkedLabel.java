package com.solrafen.norranex.interfaces;

import com.solrafen.norranex.ui.view.SView;

/**
 * A view that can be tied to the label view configured as its linked control.
 */
public interface HasLinkedLabel {

    SView getLinkedLabel();

    void setLinkedLabel(SView linkedLabel);
}
