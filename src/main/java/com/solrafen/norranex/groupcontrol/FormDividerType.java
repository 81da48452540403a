/*
 * Names two divider kinds a form can use: blank space or a line.
 */
package com.solrafen.norranex.groupcontrol;

public enum FormDividerType {
    SPACE, LINE;

}
