package com.solrafen.draw;

/**
 * View IDs for the drawing screen. None of them repeats a value from com.norranex.R$id, so views
 * from both sets can sit in one hierarchy without lookups colliding.
 */
public abstract class R$id {
    public static final int active_tool_button = 2131296330;
    public static final int blank_layout = 2131296393;
    public static final int brush_size_button = 2131296415;
    public static final int color_button = 2131296500;
    public static final int draw_tools = 2131296615;
    public static final int draw_tools_container = 2131296616;
    public static final int edit_text = 2131296628;
    public static final int edit_text_wrapper = 2131296629;
    public static final int redo_button = 2131297129;
    public static final int sign_view = 2131297286;
    public static final int sign_view_wrapper = 2131297287;
    public static final int size_bar = 2131297296;
    public static final int size_text = 2131297297;
    public static final int text_size_button = 2131297449;
    public static final int text_size_text = 2131297450;
    public static final int undo_button = 2131297533;
}
