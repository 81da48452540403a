/*
 * Declares one operation for containers: setting the label text.
 */
package com.solrafen.norranex.groupcontrol.container;

public interface GViewContainer {
    void setLabel(String label);
}
