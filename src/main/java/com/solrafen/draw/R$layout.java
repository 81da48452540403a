/*
 * Layout resource handles that LayoutInflater.inflate turns into view hierarchies.
 */
package com.solrafen.draw;

public abstract class R$layout {
    public static final int draw_edit_text = 2131492986;
    public static final int draw_layout = 2131492988;
    public static final int draw_tool_button = 2131492989;
}
