/*
 * Marks a tool whose line width can be set as a float.
 */
package com.solrafen.norranex.draw.tools.interfaces;

public interface StrokeWidth {

    void setStrokeWidth(float width);
}
