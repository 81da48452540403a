/*
 * Marks a tool whose drawing colour can be set as an int.
 */
package com.solrafen.norranex.draw.tools.interfaces;

public interface HasColor {

    void setColor(int color);
}
